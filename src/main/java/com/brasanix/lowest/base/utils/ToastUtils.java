/*
 * Shows toasts from a text or from a string resource named at runtime, short by default.
 */
package com.brasanix.lowest.base.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void toast(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void toast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void toastByResName(Context context, String resName) {
        toastByResName(context, resName, Toast.LENGTH_SHORT);
    }

    public static void toastByResName(Context context, String resName, int duration) {
        // The name must match a string in the application's package, since MCResource resolves it
        // by identifier.
        toast(context, MCResource.getInstance(context).getString(resName), duration);
    }
}
