/*
 * Shows a board's topics in a waterfall layout built on BaseImgListFragment, supplying only the
 * board request. If fallList already holds items once the actions are set, it redraws them from
 * index 0 on the next handler turn.
 */
package com.brasanix.discuz.module.topic.fragment;

import android.view.View;

import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.module.portal.fragment.BaseImgListFragment;

import java.util.List;

/**
 * 瀑布流帖子列表Fragment
 */
public class TopicListImgFragment extends BaseImgListFragment {

	@Override
	protected void initActions(View rootView) {
		
		super.initActions(rootView);
		
		if(!fallList.isEmpty()){
	    	mHandler.postDelayed(new Runnable() {

	            public void run() {
	                pullRefreshView.onDrawWaterFall(fallList, 0);
	            }
	        }, 0);
    	}		
	}

	@Override
	protected BaseResultModel<List<TopicModel>>  getTopicList() {
		return postsService.getTopicListByLocal(
				moduleModel.getForumId(), page, pageSize, "", "", 0, isLocal, 0);
	}

}
