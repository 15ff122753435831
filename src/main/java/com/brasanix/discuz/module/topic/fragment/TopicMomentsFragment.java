/*
 * Shows topics in a moments-style list by supplying getData, getAdapter and the top-bar title to
 * BaseMomentsFragment. topicType, boardId and userId come from the bundle, with a fallback to the
 * module's forum id. Every page goes through getTopicListByLocal with a last argument of 1, where
 * TopicListFragment passes 0. A filter popup sets filterId and filterType, then calls refresh.
 */
package com.brasanix.discuz.module.topic.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;

import com.brasanix.discuz.activity.view.MCPopupListView;
import com.brasanix.discuz.android.constant.PostsConstant;
import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.base.model.TopSettingModel;
import com.brasanix.discuz.module.topic.fragment.adapter.BaseMomentsFragmentAdapter;
import com.brasanix.discuz.module.topic.fragment.adapter.TopicMomentsFragmentAdapter;

import java.util.List;

public class TopicMomentsFragment extends BaseMomentsFragment implements
		PostsConstant {
	private long userId;
	private String topicType;
	private TopicMomentsFragmentAdapter adapter;
	private int filterId;
	private String filterType;
	private long boardId = 0;

	@SuppressLint("NewApi")
	@Override
	protected void initDatas(Bundle savedInstanceState) {
		super.initDatas(savedInstanceState);
		
		// An exception while reading the bundle is ignored, and the fields keep whatever was
		// assigned before it.
		try {
			topicType = getBundle().getString("topicType");
			if (TextUtils.isEmpty(topicType)) {
				topicType = "all";
			}
			boardId = getBundle().getLong("boardId");
			userId = getBundle().getLong("userId");
			// A zero or missing boardId falls back to the module's forum id when a module is
			// present.
			if(boardId == 0 && moduleModel != null){
				boardId = moduleModel.getForumId();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public BaseResultModel<List<TopicModel>> getData() {

		BaseResultModel<List<TopicModel>> baseResultModel = new BaseResultModel<List<TopicModel>>();
		if(boardId > 0){
		// filterType is null and filterId is 0 until onrefresh receives a popup choice.
		baseResultModel = postsService.getTopicListByLocal(boardId, page,
				pageSize, topicType, filterType, filterId, isLocal, 1);
		}else{
			baseResultModel = postsService.getTopicListByLocal(boardId, page,
					pageSize, topicType, filterType, filterId, isLocal, 1);
		}
		return baseResultModel;
	}

	@Override
	protected void componentDealTopbar() {
		TopSettingModel topSettingModel = createTopSettingModel();
		// The title is chosen by topicType; "reply" and "topic" compare userId with the signed-in
		// user, and no module title overrides the result here.
		if (topicType.equals("reply")) {
			if (userId == sharedPreferencesDB.getUserId()) {
				topSettingModel.title = resource.getString("mc_forum_user_reply_posts");
			} else {
				topSettingModel.title = resource.getString("mc_forum_he_reply");
			}
		}
		if (topicType.equals("favorite")) {
			topSettingModel.title = resource.getString("mc_forum_my_favorite");
		}
		if (topicType.equals("topic")) {
			if (userId == sharedPreferencesDB.getUserId()) {
				topSettingModel.title = resource.getString("mc_forum_user_topic");
			} else {
				topSettingModel.title = resource.getString("mc_forum_he_publish");
			}
		}
		if (topicType.equals("surround")) {
			topSettingModel.title = resource.getString("mc_forum_surround_topic");
		}
		dealTopBar(topSettingModel);
	}

	/**
	 * Uses the same mapping as TopicListFragment: type -1 gives "typeid", and type -2 gives
	 * "sortid", each only for a positive id.
	 */
	public void onrefresh(MCPopupListView.PopupModel popupModel) {
		if (null != popupModel) {
			filterId = popupModel.getId();
			if (popupModel.getType() == -1 && filterId > 0) {
				filterType = "typeid";
			} else if (popupModel.getType() == -2 && filterId > 0) {
				filterType = "sortid";
			}
		}
		refresh();
	}

	@Override
	public BaseMomentsFragmentAdapter getAdapter() {
		// Created once around the inherited topicList, so every later call returns the same
		// adapter bound to that list.
		if (adapter == null) {
			adapter = new TopicMomentsFragmentAdapter(activity, topicList);
		}
		return adapter;
	}
}
