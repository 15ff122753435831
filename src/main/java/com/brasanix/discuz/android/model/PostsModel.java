/*
 * Built once from the server's JSON object for a topic's main post. Scalars are read with optLong,
 * optString and optInt, so a missing key gives 0 or an empty string rather than an exception. The
 * body parts come from TopicContentModel.list and the two panels from OtherPanelModel.map, which
 * turn JSON arrays into a list and insertion-ordered maps. Only isFavor has a setter, so the
 * favourite state is the one value that can change after parsing.
 */
package com.brasanix.discuz.android.model;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The topic's own post as the detail screen shows it, read from the server's JSON.
 */
public class PostsModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private long topicId;
    private String boardName;
    private String title;
    private long userId;
    private String userNickName;
    private String icon;
    private long createDate;
    private String location;
    private String forumTopicUrl;
    private int isFavor;
    private List<TopicContentModel> content;
    private Map<String, OtherPanelModel> extraPanel;
    private Map<String, OtherPanelModel> managePanel;

    public PostsModel(JSONObject json) {
        topicId = json.optLong("topicId");
        boardName = json.optString("boardName");
        title = json.optString("title");
        userId = json.optLong("userId");
        userNickName = json.optString("userNickName");
        icon = json.optString("icon");
        createDate = json.optLong("createDate");
        location = json.optString("location");
        forumTopicUrl = json.optString("forumTopicUrl");
        isFavor = json.optInt("isFavor");
        // A missing "content" array gives an empty list, not null, because the helper loops only
        // while the array is non-null.
        content = TopicContentModel.list(json.optJSONArray("content"));
        // Extra entries are keyed by their "type" value and manage entries by their "title". If
        // two entries share a key, the later one replaces the earlier one but keeps the earlier
        // position in the map.
        extraPanel = OtherPanelModel.map(json.optJSONArray("extraPanel"), "type");
        managePanel = OtherPanelModel.map(json.optJSONArray("managePanel"), "title");
    }

    public long getTopicId() {
        return topicId;
    }

    public String getBoardName() {
        return boardName;
    }

    public String getTitle() {
        return title;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public String getIcon() {
        return icon;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getLocation() {
        return location;
    }

    public String getForumTopicUrl() {
        return forumTopicUrl;
    }

    public int getIsFavor() {
        return isFavor;
    }

    /**
     * Lets the favourite flag be updated on the loaded post without parsing the JSON again.
     */
    public void setIsFavor(int isFavor) {
        this.isFavor = isFavor;
    }

    public List<TopicContentModel> getContent() {
        return content;
    }

    public Map<String, OtherPanelModel> getExtraPanel() {
        return extraPanel;
    }

    public Map<String, OtherPanelModel> getManagePanel() {
        return managePanel;
    }
}
