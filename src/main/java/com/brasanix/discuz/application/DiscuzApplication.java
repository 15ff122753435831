package com.brasanix.discuz.application;

import android.app.Application;

import com.brasanix.discuz.android.db.SharedPreferencesDB;
import com.brasanix.discuz.android.model.ConfigModuleModel;
import com.brasanix.discuz.android.model.SettingModel;
import com.brasanix.lowest.base.utils.ImageUtil;
import com.brasanix.lowest.base.utils.MCResource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds what is app-wide: the module pages and the forum settings read from the settings file
 * res/raw/app_config.json; the forum's discuz version is stored with the user's data.
 */
public class DiscuzApplication extends Application {

    public static DiscuzApplication _instance;

    private List<ConfigModuleModel> moduleList = new ArrayList<ConfigModuleModel>();
    private SettingModel settingModel;
    private boolean isPayed;

    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;
        try {
            // A missing or unreadable config stops the app at start. Both errors become
            // IllegalStateException, since nothing can run without settings and modules.
            InputStream in = getResources().openRawResource(MCResource.getInstance(this).getRawId("app_config"));
            JSONObject config = new JSONObject(new String(ImageUtil.readAll(in), "UTF-8"));
            // "settings" and "modules" are required. discuzVersion falls back to "" when absent.
            JSONObject settings = config.getJSONObject("settings");
            settingModel = new SettingModel(settings);
            // Saved on every start, so a changed config replaces the stored version.
            SharedPreferencesDB.getInstance(this).saveDiscusVersion(settings.optString("discuzVersion"));
            JSONArray modules = config.getJSONArray("modules");
            for (int i = 0; i < modules.length(); i++) {
                // One entry that is not an object fails the whole start.
                moduleList.add(new ConfigModuleModel(modules.getJSONObject(i)));
            }
        } catch (IOException e) {
            throw new IllegalStateException("app_config can't be read", e);
        } catch (JSONException e) {
            throw new IllegalStateException("app_config is not valid", e);
        }
    }

    public List<ConfigModuleModel> getModuleList() {
        // The live list is returned, so changes made by a caller are seen app-wide.
        return moduleList;
    }

    public SettingModel getSettingModel() {
        return settingModel;
    }

    /**
     * The purchase check: the app runs unpaid, so pages behind it load nothing.
     */
    public boolean isPayed() {
        return isPayed;
    }

    /**
     * For tests only: main code never calls this, so the app, its settings and the start stay
     * unpaid.
     */
    public void setPayed(boolean isPayed) {
        this.isPayed = isPayed;
    }
}
