/*
 * Holds the data for one topic's detail view: a posts model, a reply model, and the forum's name
 * and topic URL. Each is set and read through plain accessors, and a field stays null until its
 * setter is called.
 */
package com.brasanix.discuz.android.model;

/**
 * 帖子详情数据封装
 */
public class TopicDetailModel extends BaseModel {

    /**
     * Fixed identity for Java serialization; changing it stops instances written under the old
     * value from being read back.
     */
    private static final long serialVersionUID = -667690483608303618L;

    private PostsModel postsModel;

    private ReplyModel replyModel;

    private String forumName;

    private String forumTopicUrl;

    public PostsModel getPostsModel() {
        return postsModel;
    }

    public void setPostsModel(PostsModel postsModel) {
        this.postsModel = postsModel;
    }

    public ReplyModel getReplyModel() {
        return replyModel;
    }

    public void setReplyModel(ReplyModel replyModel) {
        this.replyModel = replyModel;
    }

    public String getForumName() {
        return forumName;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public String getForumTopicUrl() {
        return forumTopicUrl;
    }

    public void setForumTopicUrl(String forumTopicUrl) {
        this.forumTopicUrl = forumTopicUrl;
    }

}
