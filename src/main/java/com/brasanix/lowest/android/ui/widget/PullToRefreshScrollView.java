package com.brasanix.lowest.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A ScrollView whose single child is a vertical box of the refresh header, the content added
 * with addContentView, and a footer showing the bottom state (3 nothing more, 4 load failed).
 * The layout that declares it must give it no children of its own.
 */
public class PullToRefreshScrollView extends ScrollView {

    private final LinearLayout box;
    final PullToRefreshBase.Header header;
    private final LinearLayout footerBox;
    // Its state is also the waterfall's, which loads more in state 0.
    final PullToRefreshBase.Footer footer;

    public PullToRefreshScrollView(Context context) {
        this(context, null);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        box = new LinearLayout(context);
        header = new PullToRefreshBase.Header(this, box);
        footerBox = new LinearLayout(context);
        footer = new PullToRefreshBase.Footer(this, footerBox);
        footer.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Tap to retry" starts the refresh again.
                if (footer.state == PullToRefreshBase.FAILED) {
                    header.refresh(false);
                }
            }
        });
        // The footer box goes in first, and addContentView inserts at the last index minus one, so
        // content always lands just above the footer.
        box.addView(footerBox, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A ScrollView takes only one direct child, which is why the declaring layout must give it
        // none.
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Puts the view below the header and earlier content, above the footer. */
    public void addContentView(View view) {
        // The index is one below the child count, which keeps the footer box last however many
        // views are added.
        box.addView(view, box.getChildCount() - 1);
    }

    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener l) {
        header.listener = l;
    }

    public void onRefreshComplete() {
        header.set(PullToRefreshBase.Header.IDLE, 0);
    }

    /** Shows the bottom state in the footer's text; a caller that hid the footer keeps it hidden. */
    public void onBottomRefreshComplete(int state) {
        footer.set(state, null);
    }

    public View getFooterlayout() {
        return footerBox;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The header has the first say; when it takes the gesture, the scroll view's own
        // interception is not asked.
        return header.intercept(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        MotionEvent own = header.own(ev);
        // A cancel in place of the event: the pull has the gesture.
        return super.onTouchEvent(own) || own != ev;
    }
}
