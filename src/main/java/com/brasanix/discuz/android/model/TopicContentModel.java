package com.brasanix.discuz.android.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One part of a post: type 0 text, 1 a picture, 3 a voice file; infor is the text or the url.
 */
public class TopicContentModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private int type;
    private String infor;
    private String originalInfo;

    /**
     * This builds a part made in code; type is 0 and the strings are null until set.
     */
    public TopicContentModel() {
    }

    /**
     * The parts of the server's content list; a picture's original is its url.
     */
    static List<TopicContentModel> list(JSONArray array) {
        List<TopicContentModel> list = new ArrayList<TopicContentModel>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // Each entry must be a JSON object, because its fields are read directly.
            JSONObject json = array.optJSONObject(i);
            TopicContentModel model = new TopicContentModel();
            // A missing type reads as 0, which is text.
            model.type = json.optInt("type");
            model.infor = json.optString("infor");
            // When originalInfo is missing it falls back to infor. For example,
            // {"type":1,"infor":"a.jpg"} gives originalInfo "a.jpg".
            model.originalInfo = json.optString("originalInfo", model.infor);
            list.add(model);
        }
        return list;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getInfor() {
        return infor;
    }

    public void setInfor(String infor) {
        this.infor = infor;
    }

    public String getOriginalInfo() {
        return originalInfo;
    }

    public void setOriginalInfo(String originalInfo) {
        this.originalInfo = originalInfo;
    }
}
