/*
 * Shows a portal module's topics as an image waterfall. initDatas turns the module's news module
 * id into the string that getTopicList passes to getPortalList. firstCreate starts the first
 * refresh, and the pull listeners start the inherited load tasks.
 */
package com.brasanix.discuz.module.portal.fragment;

import android.os.Bundle;
import android.view.View;

import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.lowest.android.ui.widget.PullToRefreshBase;

import java.util.List;

public class PortalImgListImgFragment extends BaseImgListFragment {
	private String  moduleId;

	@Override
	protected void initDatas(Bundle savedInstanceState) {
		super.initDatas(savedInstanceState);
		if (moduleModel != null) {
			this.moduleId = ""+moduleModel.getNewsModuleId();
		}
	}
	@Override
	protected void initActions(View rootView) {
		super.initActions(rootView);
		pullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Each pull-down clears isLocal, so the next getTopicList call passes false to
				// getPortalList.
				isLocal = false;
				new GetDataTask().execute();
			}
		});
		
		pullRefreshView.setOnBottomRefreshListener(new PullToRefreshBase.OnBottomRefreshListener() {
			
			@Override
			public void onRefresh() {
				page++;
				new GetMoreTask().execute();
			}
		});
		
		// Redraws topics already held in fallList from index 0, so existing items reappear without
		// waiting for a fetch.
		if (!fallList.isEmpty()) {
			pullRefreshView.onDrawWaterFall(fallList, 0);
		}
	}
	@Override
	protected void firstCreate() {
		super.firstCreate();
		isLocal = true;
		pullRefreshView.onRefresh();
	}
	@Override
	protected BaseResultModel<List<TopicModel>> getTopicList() {
		// The trailing 0 differs from the 1 that PortalMomentsFragment passes to the same call.
		return postsService.getPortalList(page, pageSize, moduleId, isLocal, 0);
	}
	
}
