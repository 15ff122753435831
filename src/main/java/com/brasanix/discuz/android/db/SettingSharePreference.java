package com.brasanix.discuz.android.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings: whether pictures load and whether location may be used.
 */
public class SettingSharePreference {

    private SharedPreferences prefs;

    public SettingSharePreference(Context context) {
        // The application context is used, so this object holds no activity.
        prefs = context.getApplicationContext().getSharedPreferences("mc_forum_setting", Context.MODE_PRIVATE);
    }

    public boolean isPicAvailable() {
        // Pictures load unless the user turned them off.
        return prefs.getBoolean("picAvailable", true);
    }

    /**
     * The key holds the user id, so each user's choice is kept apart.
     */
    public boolean isLocationOpen(long userId) {
        // Allowed unless the user turned it off.
        return prefs.getBoolean("locationOpen_" + userId, true);
    }
}
