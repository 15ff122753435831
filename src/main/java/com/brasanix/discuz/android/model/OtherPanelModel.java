package com.brasanix.discuz.android.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An entry of a post's panels: the "support" (praise) entry with its count, or a manage entry
 * whose action is a web page.
 */
public class OtherPanelModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String title;
    private String action;
    private int recommendAdd;
    private boolean hasRecommendAdd;

    /**
     * The server's panel list as a map, each entry under the value of its field key.
     */
    static Map<String, OtherPanelModel> map(JSONArray array, String key) {
        // LinkedHashMap keeps the panels in the server's order.
        Map<String, OtherPanelModel> map = new LinkedHashMap<String, OtherPanelModel>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // Each entry must be a JSON object, because its fields are read directly.
            JSONObject json = array.optJSONObject(i);
            OtherPanelModel model = new OtherPanelModel();
            model.title = json.optString("title");
            model.action = json.optString("action");
            model.recommendAdd = json.optInt("recommendAdd");
            // Only the value 1 counts as true.
            model.hasRecommendAdd = json.optInt("isHasRecommendAdd") == 1;
            // An entry with a key already seen replaces the earlier model but keeps the earlier
            // position in the order.
            map.put(json.optString(key), model);
        }
        return map;
    }

    public String getTitle() {
        return title;
    }

    public String getAction() {
        return action;
    }

    public int getRecommendAdd() {
        return recommendAdd;
    }

    public void setRecommendAdd(int recommendAdd) {
        this.recommendAdd = recommendAdd;
    }

    public boolean isHasRecommendAdd() {
        return hasRecommendAdd;
    }

    public void setHasRecommendAdd(boolean hasRecommendAdd) {
        this.hasRecommendAdd = hasRecommendAdd;
    }
}
