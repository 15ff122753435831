/*
 * Holds one reply of a topic, either parsed from the server's JSON or built empty and filled
 * through the setters. The JSON constructor reads the same kinds of fields as PostsModel: the body
 * through TopicContentModel.list and the panels through OtherPanelModel.map. The setters cover the
 * author, date, position, location and content. replyPostsId and the two panels have no setters,
 * so a reply built empty keeps 0 and null for them.
 */
package com.brasanix.discuz.android.model;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * A reply of the topic; position is its floor, -1 for a reply made on this device and not yet
 * read back from the server.
 */
public class ReplyModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private long replyPostsId;
    private long replyUserId;
    private String replyName;
    private String icon;
    private long postsDate;
    private int position;
    private String location;
    private List<TopicContentModel> replyContent;
    private Map<String, OtherPanelModel> extraPanel;
    private Map<String, OtherPanelModel> managePanel;

    /**
     * Every field keeps its default: 0 for the ids, date and position, and null for the strings,
     * content and both panels. Code reading a reply built this way must allow null panels.
     */
    public ReplyModel() {
    }

    public ReplyModel(JSONObject json) {
        replyPostsId = json.optLong("replyPostsId");
        replyUserId = json.optLong("replyUserId");
        replyName = json.optString("replyName");
        icon = json.optString("icon");
        postsDate = json.optLong("postsDate");
        position = json.optInt("position");
        location = json.optString("location");
        // The server's key is "content" although the field is replyContent; an absent array gives
        // an empty list.
        replyContent = TopicContentModel.list(json.optJSONArray("content"));
        extraPanel = OtherPanelModel.map(json.optJSONArray("extraPanel"), "type");
        // Manage entries are keyed by title and extra entries by type, each in array order.
        managePanel = OtherPanelModel.map(json.optJSONArray("managePanel"), "title");
    }

    public long getReplyPostsId() {
        return replyPostsId;
    }

    public long getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(long replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getPostsDate() {
        return postsDate;
    }

    public void setPostsDate(long postsDate) {
        this.postsDate = postsDate;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Sets the floor number; the empty constructor leaves it at 0 until this is called.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public List<TopicContentModel> getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(List<TopicContentModel> replyContent) {
        this.replyContent = replyContent;
    }

    public Map<String, OtherPanelModel> getExtraPanel() {
        return extraPanel;
    }

    public Map<String, OtherPanelModel> getManagePanel() {
        return managePanel;
    }
}
