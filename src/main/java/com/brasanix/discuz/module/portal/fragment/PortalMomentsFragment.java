/*
 * Shows a portal module's topics in the moments layout. initDatas derives moduleId from the module
 * model, getData fetches a page through getPortalList using the inherited page, pageSize and
 * isLocal, and getAdapter builds one PortalMomentsFragmentAdapter over the inherited topicList.
 */
package com.brasanix.discuz.module.portal.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.module.portal.fragment.adapter.PortalMomentsFragmentAdapter;
import com.brasanix.discuz.module.topic.fragment.BaseMomentsFragment;
import com.brasanix.discuz.module.topic.fragment.adapter.BaseMomentsFragmentAdapter;

import java.util.List;

public class PortalMomentsFragment extends BaseMomentsFragment{
	
	private String  moduleId;
	private PortalMomentsFragmentAdapter adapter;

	@SuppressLint("NewApi")
	@Override
	protected void initDatas(Bundle savedInstanceState) {
		super.initDatas(savedInstanceState);
		if (moduleModel != null) {
			this.moduleId = ""+moduleModel.getNewsModuleId();
		}
	}
	@Override
	public BaseResultModel<List<TopicModel>> getData() {
		// Passes 1 as the last argument, where the list and image fragments pass 0.
		return postsService.getPortalList(page, pageSize, moduleId, isLocal, 1);
	}
	@Override
	public BaseMomentsFragmentAdapter getAdapter() {
		// The adapter is created once and reused, so every call returns the same adapter, bound to
		// the topicList present at the first call.
		if(adapter == null){
			adapter = new PortalMomentsFragmentAdapter(activity, topicList);
		}
		return adapter;
	}
}
