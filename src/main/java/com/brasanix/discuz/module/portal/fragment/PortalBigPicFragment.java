/*
 * Portal version of the big-picture topic list: it reads the news module id from moduleModel, asks
 * postsService for portal items with the base class's page, pageSize and isLocal, and shows them
 * through a single adapter over topicList.
 */
package com.brasanix.discuz.module.portal.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.module.portal.fragment.adapter.PortalBigPicFragmentAdapter;
import com.brasanix.discuz.module.topic.fragment.BaseBigPicFragment;
import com.brasanix.discuz.module.topic.fragment.adapter.BaseBigPicFragmentAdapter;

import java.util.List;

public class PortalBigPicFragment extends BaseBigPicFragment {

	private String moduleId;
	private PortalBigPicFragmentAdapter adapter;

	@SuppressLint("NewApi")
	@Override
	protected void initDatas(Bundle savedInstanceState) {
		super.initDatas(savedInstanceState);
		if(moduleModel != null) {
			// Turns the numeric id into a string; if moduleModel is null, moduleId stays null.
			moduleId = moduleModel.getNewsModuleId()+"";
		}
	}
	
	@Override
	public BaseResultModel<List<TopicModel>> getData() {
		// Each call uses the current page and pageSize, so the base class controls paging.
		return postsService.getPortalList(page, pageSize, moduleId, isLocal, 0);
	}

	@Override
	public BaseBigPicFragmentAdapter getAdapter() {
		// Created on the first call and reused, so later calls return the same adapter bound to
		// topicList.
		if(adapter == null) {
			adapter = new PortalBigPicFragmentAdapter(activity, topicList);
		}
		return adapter;
	}

}
