package com.brasanix.discuz.android.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the app as the settings file describes it: its type ("forum", "news" or
 * "custom"), style and what it shows. The forum server's configuration of a custom module adds
 * its components.
 */
public class ConfigModuleModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private long id;
    private String title;
    private String type;
    private String style;
    private long forumId;
    private long newsModuleId;
    private ArrayList<ConfigComponentModel> componentList = new ArrayList<ConfigComponentModel>();

    public ConfigModuleModel(JSONObject json) {
        // The opt readers give 0 or "" for a missing key, so missing ids read as 0.
        id = json.optLong("id");
        title = json.optString("title");
        type = json.optString("type");
        style = json.optString("style");
        forumId = json.optLong("forumId");
        newsModuleId = json.optLong("newsModuleId");
        JSONArray components = json.optJSONArray("componentList");
        // A missing componentList leaves the list empty. Each entry must be a JSON object, because
        // ConfigComponentModel reads it directly.
        for (int i = 0; components != null && i < components.length(); i++) {
            componentList.add(new ConfigComponentModel(components.optJSONObject(i)));
        }
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getStyle() {
        return style;
    }

    public long getForumId() {
        return forumId;
    }

    public long getNewsModuleId() {
        return newsModuleId;
    }

    public List<ConfigComponentModel> getComponentList() {
        // Returns the list itself, not a copy.
        return componentList;
    }
}
