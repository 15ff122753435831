package com.brasanix.discuz.module.custom.widget.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.discuz.android.model.ConfigComponentModel;
import com.brasanix.discuz.module.custom.widget.delegate.CustomStateDelegate;

/**
 * Shows one component of a custom page: its title and one line per item. A line longer than the
 * width scrolls by while the page runs; pause stops the scrolling and resume starts it again.
 */
public class CustomLayoutOutSide extends LinearLayout implements CustomStateDelegate {

    public CustomLayoutOutSide(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void initViews(ConfigComponentModel component) {
        // A rebuild replaces the old lines, so calling this twice shows each line once.
        removeAllViews();
        addLine(component.getTitle()).setTypeface(Typeface.DEFAULT_BOLD);
        // getItems must not be null. An empty list shows only the title.
        for (String item : component.getItems()) {
            addLine(item);
        }
        // A component is built on a running page, so its lines scroll until the page pauses.
        onResume();
    }

    private TextView addLine(String text) {
        TextView line = new TextView(getContext());
        // 4 dp in pixels: density 2 gives 8 px, so each side gets 24 px.
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        line.setPadding(pad * 3, pad, pad * 3, pad);
        // A marquee needs a single line.
        line.setSingleLine(true);
        line.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the scroll without end.
        line.setMarqueeRepeatLimit(-1);
        line.setText(text);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return line;
    }

    /** A marquee line scrolls only while it is selected; selection reaches every line. */
    @Override
    public void onResume() {
        setSelected(true);
    }

    @Override
    public void onPause() {
        setSelected(false);
    }
}
