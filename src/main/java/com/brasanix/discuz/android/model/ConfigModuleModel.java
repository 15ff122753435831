package com.brasanix.discuz.android.model;

import org.json.JSONObject;

/**
 * One page of the app as the settings file describes it: its type ("forum", "news" or
 * "custom"), style and what it shows.
 */
public class ConfigModuleModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private long id;
    private String title;
    private String type;
    private String style;
    private long forumId;
    private long newsModuleId;

    public ConfigModuleModel(JSONObject json) {
        id = json.optLong("id");
        title = json.optString("title");
        type = json.optString("type");
        style = json.optString("style");
        forumId = json.optLong("forumId");
        newsModuleId = json.optLong("newsModuleId");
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
}
