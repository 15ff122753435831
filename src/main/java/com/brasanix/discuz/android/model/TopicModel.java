/*
 * Parses one list entry from the server's JSON into the fields that the list screens and the
 * picture wall read. Every field is read with an opt method, so an absent key gives 0, an empty
 * string or the stated default instead of an exception. imageList and portalRecommList are filled
 * from JSON arrays. portalRecommList builds nested TopicModel objects through this same
 * constructor, so a recommended entry can carry its own list in turn. AnnoModel extends this class
 * and runs this constructor before reading its own fields.
 */
package com.brasanix.discuz.android.model;

import com.brasanix.lowest.base.model.BaseFallWallModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic as the lists show it, read from the server's JSON; the picture wall shows it as a tile.
 */
public class TopicModel extends BaseFallWallModel {

    private static final long serialVersionUID = 1L;

    private long topicId;
    private long boardId;
    private String boardName;
    private String title;
    private String subject;
    private long userId;
    private String userName;
    private String icon;
    private int gender;
    private int hits;
    private int replies;
    private long lastReplyDate;
    private String picPath;
    private int top;
    private int essence;
    private int hot;
    private int vote;
    private String location;
    private long distance;
    private int recommendAdd;
    private int isHasRecommendAdd;
    /**
     * Initialised at declaration, before the constructor body runs, so getImageList returns an
     * empty list rather than null when "imageList" is absent.
     */
    private List<String> imageList = new ArrayList<String>();
    private String forumTopicUrl;
    private String sourceType;
    private String redirectUrl;
    /**
     * Likewise never null: with no "portalRecommList" array it stays empty.
     */
    private List<TopicModel> portalRecommList = new ArrayList<TopicModel>();

    public TopicModel(JSONObject json) {
        topicId = json.optLong("topicId");
        boardId = json.optLong("boardId");
        boardName = json.optString("boardName");
        title = json.optString("title");
        subject = json.optString("subject");
        userId = json.optLong("userId");
        userName = json.optString("userName");
        icon = json.optString("icon");
        gender = json.optInt("gender");
        hits = json.optInt("hits");
        replies = json.optInt("replies");
        // -1 rather than 0 marks a missing last-reply date, so an object without the key gives -1.
        lastReplyDate = json.optLong("lastReplyDate", -1);
        picPath = json.optString("picPath");
        top = json.optInt("top");
        essence = json.optInt("essence");
        hot = json.optInt("hot");
        vote = json.optInt("vote");
        location = json.optString("location");
        // -1 marks a missing distance, which keeps it apart from a real distance of 0.
        distance = json.optLong("distance", -1);
        recommendAdd = json.optInt("recommendAdd");
        forumTopicUrl = json.optString("forumTopicUrl");
        // Defaults to "topic", so a portal item sent without sourceType is handled as a topic; the
        // portal list also uses "news" for articles.
        sourceType = json.optString("sourceType", "topic");
        redirectUrl = json.optString("redirectUrl");
        JSONArray images = json.optJSONArray("imageList");
        // A missing array skips the loop. optString(i) turns a non-string element into its string
        // form, so a number 5 becomes "5".
        for (int i = 0; images != null && i < images.length(); i++) {
            imageList.add(images.optString(i));
        }
        JSONArray recommends = json.optJSONArray("portalRecommList");
        for (int i = 0; recommends != null && i < recommends.length(); i++) {
            // Each element goes through this constructor recursively, so nesting follows however
            // deep the JSON goes.
            portalRecommList.add(new TopicModel(recommends.optJSONObject(i)));
        }
    }

    public long getTopicId() {
        return topicId;
    }

    public long getBoardId() {
        return boardId;
    }

    public String getBoardName() {
        return boardName;
    }

    public String getTitle() {
        return title;
    }

    public String getSubject() {
        return subject;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getIcon() {
        return icon;
    }

    public int getGender() {
        return gender;
    }

    public int getHits() {
        return hits;
    }

    public int getReplies() {
        return replies;
    }

    public long getLastReplyDate() {
        return lastReplyDate;
    }

    public String getPicPath() {
        return picPath;
    }

    public int getTop() {
        return top;
    }

    public int getEssence() {
        return essence;
    }

    public int getHot() {
        return hot;
    }

    public int getVote() {
        return vote;
    }

    public String getLocation() {
        return location;
    }

    public long getDistance() {
        return distance;
    }

    public int getRecommendAdd() {
        return recommendAdd;
    }

    /**
     * recommendAdd is one of only two fields with a setter, so the praise count can change after
     * parsing without re-reading the JSON.
     */
    public void setRecommendAdd(int recommendAdd) {
        this.recommendAdd = recommendAdd;
    }

    public void setIsHasRecommendAdd(int isHasRecommendAdd) {
        this.isHasRecommendAdd = isHasRecommendAdd;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public String getForumTopicUrl() {
        return forumTopicUrl;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public List<TopicModel> getPortalRecommList() {
        return portalRecommList;
    }
}
