/*
 * Converts sizes in a unit to pixels using the display metrics of the context's resources.
 */
package com.brasanix.lowest.base.utils;

import android.content.Context;
import android.util.TypedValue;

public class PhoneUtil {

    public static int dip2px(Context context, int dip) {
        return getRawSize(context, TypedValue.COMPLEX_UNIT_DIP, dip);
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getRawSize(Context context, int unit, int value) {
        // The cast truncates: 10 dip at density 1.75 gives 17.5, returned as 17.
        return (int) TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }
}
