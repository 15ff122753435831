/*
 * Implements the forum's post calls on top of request: each method builds an ordered parameter
 * map, sends it to one API route, and converts the JSON answer into model lists while copy carries
 * the status fields over. Topic lists from boards, portal modules, search, users and the nearby
 * list all go through topicList. The board and portal lists may be read from or saved to a local
 * copy keyed by route plus parameters. createPublishTopicJson and createReplyJson only build JSON
 * text, which publishTopic then sends; upload writes its own multipart request through open and
 * read instead of post.
 */
package com.brasanix.discuz.android.service.impl;

import android.content.Context;

import com.brasanix.discuz.activity.view.MCPopupListView;
import com.brasanix.discuz.android.model.AnnoModel;
import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.model.PermissionModel;
import com.brasanix.discuz.android.model.PostsModel;
import com.brasanix.discuz.android.model.ReplyModel;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.android.model.UploadPictureModel;
import com.brasanix.discuz.android.service.PostsService;
import com.brasanix.lowest.base.utils.ImageUtil;
import com.brasanix.lowest.base.utils.MCResource;
import com.brasanix.lowest.base.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PostsServiceImpl extends BaseServiceImpl implements PostsService {

    public PostsServiceImpl(Context context) {
        super(context);
    }

    @Override
    public BaseResultModel<List<TopicModel>> getTopicListByLocal(long boardId, int page, int pageSize,
                                                                 String topicType, String filterType, int filterId,
                                                                 boolean isLocal, int isImageList) {
        Map<String, String> params = pageParams(page, pageSize);
        params.put("boardId", String.valueOf(boardId));
        params.put("filterType", filterType);
        params.put("filterId", String.valueOf(filterId));
        params.put("isImageList", String.valueOf(isImageList));
        // The local key is the route followed by the map's text, e.g. forum/topiclist{page=2,
        // pageSize=20, boardId=5, filterType=all, filterId=0, isImageList=0}, so each board, page
        // and filter combination has its own copy.
        return topicList(request("forum/topiclist", params, "forum/topiclist" + params, isLocal));
    }

    @Override
    public BaseResultModel<List<TopicModel>> getPortalList(int page, int pageSize, String moduleId, boolean isLocal,
                                                           int isImageList) {
        Map<String, String> params = pageParams(page, pageSize);
        params.put("moduleId", moduleId);
        params.put("isImageList", String.valueOf(isImageList));
        // Uses the same keying as the topic list, so each module and page keeps its own local
        // copy.
        return topicList(request("portal/newslist", params, "portal/newslist" + params, isLocal));
    }

    @Override
    public BaseResultModel<List<TopicModel>> getPortalListByNet(int page, int pageSize, String moduleId,
                                                                int isImageList) {
        // Always goes to the network, but a good answer still replaces the local copy that the
        // same request would read.
        return getPortalList(page, pageSize, moduleId, false, isImageList);
    }

    @Override
    public BaseResultModel<List<MCPopupListView.PopupModel>> getBoardFilterList(long boardId) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("boardId", String.valueOf(boardId));
        // Not cached, so filters are fetched from the network every time.
        BaseResultModel<JSONObject> answer = request("forum/board", params);
        BaseResultModel<List<MCPopupListView.PopupModel>> result = copy(answer);
        // Data is set whenever the body parsed, so filters are read even when rs is 0; a
        // connection or parse failure leaves the result without a list.
        if (answer.getData() != null) {
            List<MCPopupListView.PopupModel> list = new ArrayList<MCPopupListView.PopupModel>();
            // Type filters are marked -1 and sort filters -2 in the popup model, with types listed
            // first.
            addFilters(list, answer.getData().optJSONArray("typeList"), -1);
            addFilters(list, answer.getData().optJSONArray("sortList"), -2);
            result.setData(list);
        }
        return result;
    }

    private void addFilters(List<MCPopupListView.PopupModel> list, JSONArray array, int type) {
        // A missing array adds nothing.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            list.add(new MCPopupListView.PopupModel(json.optInt("id"), type, json.optString("name")));
        }
    }

    @Override
    public BaseResultModel<List<TopicModel>> getSurroundtopicList() {
        // Reads only the copy saved by the first nearby page under the same key; null params are
        // fine because the local path never posts.
        return topicList(request("forum/surround", null, "forum/surround", true));
    }

    @Override
    public BaseResultModel<List<TopicModel>> getSurroundtopicList(int page, int pageSize, double latitude,
                                                                  double longitude, String poi) {
        Map<String, String> params = pageParams(page, pageSize);
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        params.put("poi", poi);
        // Only the first page is kept as the local nearby list.
        return topicList(request("forum/surround", params, page == 1 ? "forum/surround" : null, false));
    }

    @Override
    public BaseResultModel<List<TopicModel>> getSearchTopicList(int page, int pageSize, String keyword,
                                                                int searchId) {
        Map<String, String> params = pageParams(page, pageSize);
        params.put("keyword", keyword);
        params.put("searchid", String.valueOf(searchId));
        // Not cached; topicList sets the result's searchId from the answer's searchid.
        return topicList(request("forum/search", params));
    }

    @Override
    public BaseResultModel<List<TopicModel>> getUserTopicList(long userId, int page, int pageSize,
                                                              String topicType) {
        Map<String, String> params = pageParams(page, pageSize);
        params.put("uid", String.valueOf(userId));
        params.put("type", topicType);
        return topicList(request("user/topiclist", params));
    }

    @Override
    public BaseResultModel<List<Object>> getTopicDetail(long boardId, long topicId, long authorId, int page,
                                                        int pageSize, int showState) {
        Map<String, String> params = pageParams(page, pageSize);
        params.put("boardId", String.valueOf(boardId));
        params.put("topicId", String.valueOf(topicId));
        // The author id is sent only when showState is 1. Example: showState 0 with authorId 42
        // sends authorId=0.
        params.put("authorId", String.valueOf(showState == 1 ? authorId : 0));
        BaseResultModel<JSONObject> answer = request("forum/postlist", params);
        BaseResultModel<List<Object>> result = copy(answer);
        // Unlike topicList, the list is built only for rs 1, so a server error leaves data null.
        if (answer.getRs() == 1) {
            List<Object> list = new ArrayList<Object>();
            JSONArray posts = answer.getData().optJSONArray("list");
            for (int i = 0; posts != null && i < posts.length(); i++) {
                JSONObject post = posts.optJSONObject(i);
                // Items of type topic become PostsModel and all others ReplyModel, kept in answer
                // order, so the list mixes both classes.
                list.add("topic".equals(post.optString("type")) ? new PostsModel(post) : new ReplyModel(post));
            }
            result.setData(list);
        }
        return result;
    }

    @Override
    public BaseResultModel<Object> favoriteTopic(long id, String idType, String type) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("id", String.valueOf(id));
        params.put("idType", idType);
        params.put("action", type);
        // Only the status fields are returned; the answer's data is dropped.
        return copy(request("user/userfavorite", params));
    }

    @Override
    public String createPublishTopicJson(String content, String partSeparator, String typeSeparator,
                                         String audioPath, List<UploadPictureModel> uploadList) {
        JSONArray parts = new JSONArray();
        try {
            // Parts are ordered text, then one part per picture in list order, then audio; empty
            // text or an empty audio path adds no part.
            if (!StringUtil.isEmpty(content)) {
                // Type codes are 0 for text, 1 for a picture path and 3 for an audio path, each
                // value in an infor field. Example: text hi and one picture p.jpg give
                // [{"type":0,"infor":"hi"},{"type":1,"infor":"p.jpg"}].
                parts.put(contentPart(0, content));
            }
            for (UploadPictureModel upload : uploadList) {
                parts.put(contentPart(1, upload.getPicPath()));
            }
            if (!StringUtil.isEmpty(audioPath)) {
                parts.put(contentPart(3, audioPath));
            }
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked, so the method declares no exception.
            throw new IllegalStateException(e);
        }
        return parts.toString();
    }

    private static JSONObject contentPart(int type, String infor) throws JSONException {
        return new JSONObject().put("type", type).put("infor", infor);
    }

    @Override
    public String createReplyJson(long boardId, long topicId, String content, long toReplyId, boolean isQuote,
                                  double longitude, double latitude, String location, int isShowLocation,
                                  String aid, PermissionModel permissionModel) {
        try {
            // content is parsed back into an array so it is embedded as JSON rather than as quoted
            // text; isQuote becomes 1 or 0.
            return new JSONObject().put("fid", boardId).put("tid", topicId).put("content", new JSONArray(content))
                    .put("replyId", toReplyId).put("isQuote", isQuote ? 1 : 0).put("longitude", longitude)
                    .put("latitude", latitude).put("location", location).put("isShowPostion", isShowLocation)
                    .put("aid", aid).toString();
        } catch (JSONException e) {
            // Content that is not JSON array text, such as plain text, fails here before any
            // request is sent.
            throw new IllegalArgumentException("content is not a content JSON array", e);
        }
    }

    @Override
    public BaseResultModel<Object> publishTopic(String json, String act) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("act", act);
        params.put("json", json);
        // Not cached; act and json go as plain form fields after the access token.
        BaseResultModel<JSONObject> answer = request("forum/topicadmin", params);
        BaseResultModel<Object> result = copy(answer);
        // Data is the whole answer object, or null when the request or parsing failed.
        result.setData(answer.getData());
        return result;
    }

    @Override
    public BaseResultModel<List<UploadPictureModel>> upload(File[] files, String module, String type, long boardId,
                                                            long topicId, long postId) {
        // The boundary includes the current time in milliseconds, so it differs between uploads.
        String boundary = "----discuz" + System.currentTimeMillis();
        BaseResultModel<JSONObject> answer;
        try {
            HttpURLConnection connection = open("api/upload/attach");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            // Fields go first in this order, each as its own part, with their values written
            // without encoding.
            String[][] fields = {{"accessToken", getAccessToken()}, {"module", module}, {"type", type},
                    {"fid", String.valueOf(boardId)}, {"tid", String.valueOf(topicId)}, {"pid", String.valueOf(postId)}};
            for (String[] field : fields) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0]
                        + "\"\r\n\r\n" + field[1] + "\r\n").getBytes("UTF-8"));
            }
            for (File file : files) {
                // Every file becomes a part named uploadFile[] carrying its file name and raw
                // bytes, followed by a line break before the next boundary.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploadFile[]\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                out.write(ImageUtil.readAll(new FileInputStream(file)));
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The closing boundary ends with two dashes, and closing the stream finishes the body
            // before read fetches the answer.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            answer = parse(read(connection));
        } catch (IOException e) {
            // Any IO error, including an unreadable file, gives the connection-fail failure.
            answer = failure(MCResource.getInstance(context).getString("mc_forum_connection_fail"));
        }
        BaseResultModel<List<UploadPictureModel>> result = copy(answer);
        // The list is read whenever the answer parsed and has a list array, regardless of rs; each
        // element becomes an UploadPictureModel in answer order.
        JSONArray list = answer.getData() == null ? null : answer.getData().optJSONArray("list");
        if (list != null) {
            List<UploadPictureModel> uploads = new ArrayList<UploadPictureModel>();
            for (int i = 0; i < list.length(); i++) {
                uploads.add(new UploadPictureModel(list.optJSONObject(i)));
            }
            result.setData(uploads);
        }
        return result;
    }

    private Map<String, String> pageParams(int page, int pageSize) {
        // Insertion order puts page and pageSize first in both the posted form and the local key
        // text.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        return params;
    }

    /**
     * The announcements of the answer come first, then its topics.
     */
    private BaseResultModel<List<TopicModel>> topicList(BaseResultModel<JSONObject> answer) {
        BaseResultModel<List<TopicModel>> result = copy(answer);
        JSONObject json = answer.getData();
        // Data is null only when the request or parsing failed; an rs 0 answer that parsed still
        // yields a list, possibly empty.
        if (json != null) {
            List<TopicModel> list = new ArrayList<TopicModel>();
            JSONArray annos = json.optJSONArray("anno_list");
            for (int i = 0; annos != null && i < annos.length(); i++) {
                // Announcements are stored as AnnoModel in the same list as the TopicModel
                // entries, so the list holds both classes.
                list.add(new AnnoModel(annos.optJSONObject(i)));
            }
            JSONArray topics = json.optJSONArray("list");
            for (int i = 0; topics != null && i < topics.length(); i++) {
                list.add(new TopicModel(topics.optJSONObject(i)));
            }
            result.setData(list);
            // searchId is 0 when the answer has no searchid.
            result.setSearchId(json.optInt("searchid"));
        }
        return result;
    }
}
