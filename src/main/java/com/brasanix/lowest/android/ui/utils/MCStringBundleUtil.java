package com.brasanix.lowest.android.ui.utils;

import android.content.Context;

public class MCStringBundleUtil {

    /**
     * The string of the given id with its {0} replaced by arg.
     */
    public static String resolveString(int stringId, String arg, Context context) {
        // Replaces every {0}, not only the first, and arg must not be null.
        return context.getString(stringId).replace("{0}", arg);
    }
}
