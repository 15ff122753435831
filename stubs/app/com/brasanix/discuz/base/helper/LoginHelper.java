/*
 * Sign-in stand-in: this slice of the app has no login screen and the forum's sign-in service
 * can't be had. A user counts as signed in when SharedPreferencesDB holds one (the start and the
 * tests store a user of the forum server stand-in there).
 */
package com.brasanix.discuz.base.helper;

import android.content.Context;

import com.brasanix.discuz.android.db.SharedPreferencesDB;
import com.brasanix.lowest.base.utils.ToastUtils;

import java.io.Serializable;
import java.util.HashMap;

public class LoginHelper {

    /**
     * True when a user is signed in, so the caller goes on; otherwise the sign-in hint shows
     * and false is returned. The target activity and its extras would be resumed after a sign-in.
     */
    public static boolean doInterceptor(Context context, Class<?> targetActivity,
                                        HashMap<String, Serializable> params) {
        if (SharedPreferencesDB.getInstance(context).getUserId() > 0) {
            return true;
        }
        ToastUtils.toastByResName(context, "mc_forum_login_first");
        return false;
    }
}
