/*
 * Keeps a single shared instance over the private preferences file "mc_forum_db". It stores the
 * signed-in user's id, nickname, icon and access token, the forum's discuz version, and the last
 * latitude and longitude. Every save goes through commit, which writes synchronously before
 * returning. Getters fall back to 0 or an empty string when nothing was saved, and getLocation
 * returns null until saveLocation has run.
 */
package com.brasanix.discuz.android.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;

/**
 * The signed-in user, the last known location and the forum's discuz version, kept in the app's
 * preferences.
 */
public class SharedPreferencesDB {

    private static SharedPreferencesDB instance;

    private Context context;
    private SharedPreferences prefs;

    private SharedPreferencesDB(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("mc_forum_db", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesDB getInstance(Context context) {
        // Compared by identity with the caller's application context, so every Activity of one app
        // gets the same instance; a new one is built only on first use or when that context
        // differs.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SharedPreferencesDB(context);
        }
        return instance;
    }

    /**
     * All four values go into one editor and one commit, so they are saved together.
     */
    public void saveUserInfo(long userId, String nickName, String icon, String accessToken) {
        prefs.edit().putLong("userId", userId).putString("nickName", nickName)
                .putString("icon", icon).putString("accessToken", accessToken).commit();
    }

    public long getUserId() {
        return prefs.getLong("userId", 0);
    }

    public String getNickName() {
        return prefs.getString("nickName", "");
    }

    public String getIcon() {
        return prefs.getString("icon", "");
    }

    public String getAccessToken() {
        return prefs.getString("accessToken", "");
    }

    public void saveDiscusVersion(String version) {
        prefs.edit().putString("discusVersion", version).commit();
    }

    public String getDiscusVersion() {
        return prefs.getString("discusVersion", "");
    }

    public void saveLocation(BDLocation location) {
        // Preferences have no double type, so each coordinate is kept as its string form: 31.25
        // becomes "31.25", and getLocation parses it back.
        prefs.edit().putString("latitude", String.valueOf(location.getLatitude()))
                .putString("longitude", String.valueOf(location.getLongitude())).commit();
    }

    /**
     * The last saved location, or null when none was saved.
     */
    public BDLocation getLocation() {
        // Only latitude is checked, because saveLocation always writes latitude and longitude in
        // the same commit.
        if (!prefs.contains("latitude")) {
            return null;
        }
        BDLocation location = new BDLocation();
        location.setLatitude(Double.parseDouble(prefs.getString("latitude", "0")));
        location.setLongitude(Double.parseDouble(prefs.getString("longitude", "0")));
        return location;
    }
}
