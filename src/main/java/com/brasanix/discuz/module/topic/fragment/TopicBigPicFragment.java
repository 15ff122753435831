/*
 * Big-picture topic list whose request depends on arguments read from the fragment bundle:
 * topicType, userId and boardId. getData sends user topic, reply and favourite lists to the
 * per-user service call and every other type to the board list call, with the filter chosen
 * through onrefresh. componentDealTopbar picks the title from topicType and whether userId is the
 * signed-in user.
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
import com.brasanix.discuz.module.topic.fragment.adapter.BaseBigPicFragmentAdapter;
import com.brasanix.discuz.module.topic.fragment.adapter.TopicBigPicFragmentAdapter;

import java.util.List;

public class TopicBigPicFragment extends BaseBigPicFragment implements
		PostsConstant {

	/**
	 * Values read by this class are "topic", "reply", "favorite" and "surround"; a missing or
	 * empty argument becomes "all".
	 */
	private String topicType;//话题类型。“全部”看全部类型的主题，“收藏”看自己收藏的主题。

	private long userId;

	private long boardId;

	/**
	 * Set only by onrefresh to "typeid" or "sortid"; until then it is null.
	 */
	private String filterType;

	private int filterId;

	private TopicBigPicFragmentAdapter adapter;

	@SuppressLint("NewApi")
	@Override
	protected void initDatas(Bundle savedInstanceState) {
		super.initDatas(savedInstanceState);
		TAG = "TopicBigPicFragment";
		try {
			topicType = getBundle().getString("topicType");
			if (TextUtils.isEmpty(topicType)) {
				topicType = "all";
			}
			boardId = getBundle().getLong("boardId");
			userId = getBundle().getLong("userId");
			// A zero board id, which is also what getLong returns when the key is absent, falls
			// back to the forum id of the module, when one is given.
			if (boardId == 0 && moduleModel != null) {
				boardId = moduleModel.getForumId();
			}
		} catch (Exception e) {

		}

	}

	@Override
	public BaseResultModel<List<TopicModel>> getData() {
		BaseResultModel<List<TopicModel>> result = new BaseResultModel<List<TopicModel>>();


		// A user's topic, reply or favourite list is asked for by the user id; the two board
		// branches make the same call, so the board id sign does not change that request.
		if (topicType.equals("topic") || topicType.equals("reply") || topicType.equals("favorite")) {
			result = postsService.getUserTopicList(userId, page, pageSize, topicType);
		} else if (boardId > 0) {
			result = postsService.getTopicListByLocal(boardId, page,
					pageSize, topicType, filterType, filterId, isLocal,
					0);
		} else {
			result = postsService.getTopicListByLocal(boardId, page,
					pageSize, topicType, filterType, filterId, isLocal,
					0);
		}

		return result;
	}


	/**
	 * Types other than reply, favorite, topic and surround keep the title given by
	 * createTopSettingModel.
	 */
	@Override
	protected void componentDealTopbar() {
		TopSettingModel topSettingModel = createTopSettingModel();
		if (topicType.equals("reply")) {
			if (userId == sharedPreferencesDB.getUserId()) {
				topSettingModel.title = resource
						.getString("mc_forum_user_reply_posts");
			} else {
				topSettingModel.title = resource
						.getString("mc_forum_he_reply");
			}
		}
		if (topicType.equals("favorite")) {
			topSettingModel.title = resource
					.getString("mc_forum_my_favorite");
		}
		if (topicType.equals("topic")) {
			if (userId == sharedPreferencesDB.getUserId()) {
				topSettingModel.title = resource
						.getString("mc_forum_user_topic");
			} else {
				topSettingModel.title = resource
						.getString("mc_forum_he_publish");
			}
		}
		if(topicType.equals("surround")){
			topSettingModel.title = resource.getString("mc_forum_surround_topic");
		}
		dealTopBar(topSettingModel);
	}

	public void onrefresh(MCPopupListView.PopupModel popupModel) {

		if (popupModel != null) {
			filterId = popupModel.getId();
			// A type of -1 filters by "typeid" and -2 by "sortid", each only for a positive id;
			// otherwise filterType keeps its earlier value. Example: type -1 with id 12 gives
			// filterType "typeid", filterId 12, then a reload from page 1.
			if (popupModel.getType() == -1 && filterId > 0) {
				filterType = "typeid";
			} else if (popupModel.getType() == -2 && filterId > 0) {
				filterType = "sortid";
			}
		}
        refresh();
	}

	@Override
	public BaseBigPicFragmentAdapter getAdapter() {
		// Created once and reused, so the base class and this class share one adapter; it is built
		// on topicList, which initDatas must already have created.
		if (adapter == null) {
			adapter = new TopicBigPicFragmentAdapter(activity, topicList);
		}
		return adapter;
	}

}
