/*
 * Colours one range of a text with a ForegroundColorSpan. The colour id is looked up by name
 * through MCResource before the span is applied.
 */
package com.brasanix.lowest.android.ui.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.brasanix.lowest.base.utils.MCResource;

public class MCColorUtil {

    /**
     * Shows text with the characters from start to end in the colour of the given name.
     */
    public static void setTextViewPart(Context context, TextView textView, String text, int start, int end,
                                       String colorName) {
        SpannableString spannable = new SpannableString(text);
        int color = context.getResources().getColor(MCResource.getInstance(context).getColorId(colorName));
        // The range runs from start up to but not including end, so "abc" with 0 and 1 colours
        // only "a". EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncoloured.
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }
}
