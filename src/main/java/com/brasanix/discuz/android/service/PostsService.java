package com.brasanix.discuz.android.service;

import com.brasanix.discuz.activity.view.MCPopupListView;
import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.model.PermissionModel;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.android.model.UploadPictureModel;

import java.io.File;
import java.util.List;

/**
 * The forum's posts requests. Each call blocks, so it is made off the UI thread.
 */
public interface PostsService {

    /**
     * A board's topics (with its announcements on page 1); isLocal answers from the copy saved by
     * the last network answer to the same request.
     */
    BaseResultModel<List<TopicModel>> getTopicListByLocal(long boardId, int page, int pageSize, String topicType,
                                                          String filterType, int filterId, boolean isLocal,
                                                          int isImageList);

    /**
     * A portal module's items: topics (sourceType "topic") and articles ("news"); on page 1 the
     * first item carries the header's recommend list, and when there are no items it is a
     * placeholder with topic id 0. isLocal answers from the copy saved by the last network answer.
     */
    BaseResultModel<List<TopicModel>> getPortalList(int page, int pageSize, String moduleId, boolean isLocal,
                                                    int isImageList);

    /**
     * Takes the same parameters as getPortalList, without isLocal. Page 1 is the first page.
     */
    BaseResultModel<List<TopicModel>> getPortalListByNet(int page, int pageSize, String moduleId, int isImageList);

    /**
     * The board's topic types (type -1) and sort types (type -2) to filter its list by.
     */
    BaseResultModel<List<MCPopupListView.PopupModel>> getBoardFilterList(long boardId);

    /**
     * The nearby topics saved by the last network answer.
     */
    BaseResultModel<List<TopicModel>> getSurroundtopicList();

    /**
     * Returns the nearby topics around latitude and longitude, page by page, with poi sent along.
     * The no-argument form returns the saved copy.
     */
    BaseResultModel<List<TopicModel>> getSurroundtopicList(int page, int pageSize, double latitude,
                                                           double longitude, String poi);

    /**
     * Returns the topics matching keyword, a page at a time, with searchId sent along.
     */
    BaseResultModel<List<TopicModel>> getSearchTopicList(int page, int pageSize, String keyword, int searchId);

    /**
     * A user's topics, replies or favourites (topicType "topic", "reply" or "favorite").
     */
    BaseResultModel<List<TopicModel>> getUserTopicList(long userId, int page, int pageSize, String topicType);

    /**
     * The posts of a topic, pageSize a page: the topic's own post (PostsModel) first on page 1,
     * then its replies (ReplyModel) in order; with showState 1 only the posts of authorId.
     * totalNum counts all those posts.
     */
    BaseResultModel<List<Object>> getTopicDetail(long boardId, long topicId, long authorId, int page, int pageSize,
                                                 int showState);

    /**
     * Adds the topic to the signed-in user's favourites (type "favorite") or removes it
     * ("delfavorite"); idType is "tid".
     */
    BaseResultModel<Object> favoriteTopic(long id, String idType, String type);

    /**
     * The content parts of a post as JSON: the text as one part when it is not empty, then the
     * uploaded pictures, then the voice file when audioPath is given. The separators are not used.
     */
    String createPublishTopicJson(String content, String partSeparator, String typeSeparator, String audioPath,
                                  List<UploadPictureModel> uploadList);

    /**
     * A reply to the topic (or, with toReplyId, to one of its posts; isQuote quotes that post).
     */
    String createReplyJson(long boardId, long topicId, String content, long toReplyId, boolean isQuote,
                           double longitude, double latitude, String location, int isShowLocation, String aid,
                           PermissionModel permissionModel);

    /**
     * Publishes what createReplyJson made; act is "reply".
     */
    BaseResultModel<Object> publishTopic(String json, String act);

    /**
     * Uploads pictures (module "forum", type "image") or a voice file ("pm", "audio").
     */
    BaseResultModel<List<UploadPictureModel>> upload(File[] files, String module, String type, long boardId,
                                                     long topicId, long postId);
}
