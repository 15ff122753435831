/*
 * Writes error messages to the Android log under a tag.
 */
package com.brasanix.lowest.base.utils;

import android.util.Log;

public class MCLogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
