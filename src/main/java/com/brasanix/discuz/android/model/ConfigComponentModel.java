package com.brasanix.discuz.android.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One component of a custom module page: a title and its items, as the forum server describes
 * it.
 */
public class ConfigComponentModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String title;
    /**
     * This is never null; it stays empty when the JSON has no items.
     */
    private ArrayList<String> items = new ArrayList<String>();

    public ConfigComponentModel(JSONObject json) {
        title = json.optString("title");
        JSONArray list = json.optJSONArray("items");
        // The null test in the loop condition covers a missing "items" array.
        for (int i = 0; list != null && i < list.length(); i++) {
            items.add(list.optString(i));
        }
    }

    public String getTitle() {
        return title;
    }

    public List<String> getItems() {
        // Returns the list itself, not a copy.
        return items;
    }
}
