/*
 * Keeps one application context and its package name, through which each getter resolves a
 * resource name of one type to its id with getIdentifier; getString and getDrawable then load the
 * value itself.
 */
package com.brasanix.lowest.base.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks resources up by name at runtime, so library code needs no generated R class.
 */
public class MCResource {

    private static MCResource instance;

    private Context context;
    private String packageName;

    private MCResource(Context context) {
        this.context = context.getApplicationContext();
        this.packageName = this.context.getPackageName();
    }

    public static synchronized MCResource getInstance(Context context) {
        // The instance is rebuilt when called with a different application context, so lookups use
        // the latest one given.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MCResource(context);
        }
        return instance;
    }

    private int getId(String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists in the package,
        // and each get...Id method passes that 0 on.
        return context.getResources().getIdentifier(name, type, packageName);
    }

    public int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public int getViewId(String name) {
        return getId(name, "id");
    }

    public int getStringId(String name) {
        return getId(name, "string");
    }

    public int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    public int getColorId(String name) {
        return getId(name, "color");
    }

    public int getAnimId(String name) {
        return getId(name, "anim");
    }

    public int getRawId(String name) {
        return getId(name, "raw");
    }

    public String getString(String name) {
        return context.getString(getStringId(name));
    }

    public Drawable getDrawable(String name) {
        return context.getResources().getDrawable(getDrawableId(name));
    }
}
