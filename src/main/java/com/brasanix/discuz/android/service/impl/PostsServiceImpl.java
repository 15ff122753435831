package com.brasanix.discuz.android.service.impl;

import android.content.Context;

import com.brasanix.discuz.activity.view.MCPopupListView;
import com.brasanix.discuz.android.model.AnnoModel;
import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.android.service.PostsService;

import org.json.JSONArray;
import org.json.JSONObject;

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
        return topicList(request("forum/topiclist", params, "forum/topiclist" + params, isLocal));
    }

    @Override
    public BaseResultModel<List<MCPopupListView.PopupModel>> getBoardFilterList(long boardId) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("boardId", String.valueOf(boardId));
        BaseResultModel<JSONObject> answer = request("forum/board", params);
        BaseResultModel<List<MCPopupListView.PopupModel>> result = copy(answer);
        if (answer.getData() != null) {
            List<MCPopupListView.PopupModel> list = new ArrayList<MCPopupListView.PopupModel>();
            addFilters(list, answer.getData().optJSONArray("typeList"), -1);
            addFilters(list, answer.getData().optJSONArray("sortList"), -2);
            result.setData(list);
        }
        return result;
    }

    private void addFilters(List<MCPopupListView.PopupModel> list, JSONArray array, int type) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            list.add(new MCPopupListView.PopupModel(json.optInt("id"), type, json.optString("name")));
        }
    }

    @Override
    public BaseResultModel<List<TopicModel>> getSurroundtopicList() {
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

    private Map<String, String> pageParams(int page, int pageSize) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        return params;
    }

    private <T> BaseResultModel<T> copy(BaseResultModel<JSONObject> answer) {
        BaseResultModel<T> result = new BaseResultModel<T>();
        result.setRs(answer.getRs());
        result.setErrorCode(answer.getErrorCode());
        result.setErrorInfo(answer.getErrorInfo());
        result.setAlert(answer.getAlert());
        result.setHasNext(answer.getHasNext());
        result.setTotalNum(answer.getTotalNum());
        return result;
    }

    /**
     * The announcements of the answer come first, then its topics.
     */
    private BaseResultModel<List<TopicModel>> topicList(BaseResultModel<JSONObject> answer) {
        BaseResultModel<List<TopicModel>> result = copy(answer);
        JSONObject json = answer.getData();
        if (json != null) {
            List<TopicModel> list = new ArrayList<TopicModel>();
            JSONArray annos = json.optJSONArray("anno_list");
            for (int i = 0; annos != null && i < annos.length(); i++) {
                list.add(new AnnoModel(annos.optJSONObject(i)));
            }
            JSONArray topics = json.optJSONArray("list");
            for (int i = 0; topics != null && i < topics.length(); i++) {
                list.add(new TopicModel(topics.optJSONObject(i)));
            }
            result.setData(list);
            result.setSearchId(json.optInt("searchid"));
        }
        return result;
    }
}
