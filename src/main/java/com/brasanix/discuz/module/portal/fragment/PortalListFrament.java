/*
 * Shows a portal module's topics in a pull-to-refresh list, topped by an auto-scrolling header of
 * recommended items taken from the first topic's portal recommendation list. initDatas restores
 * saved state and builds the header helper and posts service. initViews creates the adapter and
 * calls updateHeader to attach the header, and initActions wires the listeners and starts the
 * first refresh. LoadDateTask reloads page one and replaces topicList, while MoreDataTask appends
 * the next page after dropping topics whose ids match the previous batch kept in tempList. Header
 * scrolling runs only while the parent ViewPager shows this fragment's position.
 */
package com.brasanix.discuz.module.portal.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.brasanix.discuz.activity.utils.ToastAlertUtils;
import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.android.service.PostsService;
import com.brasanix.discuz.android.service.impl.PostsServiceImpl;
import com.brasanix.discuz.base.delegate.SubChangeListener;
import com.brasanix.discuz.base.fragment.BaseFragment;
import com.brasanix.discuz.base.widget.MCHeaderPagerHelper;
import com.brasanix.discuz.module.portal.fragment.adapter.PortalTopicListAdapter;
import com.brasanix.lowest.android.ui.widget.PullToRefreshBase;
import com.brasanix.lowest.android.ui.widget.PullToRefreshListView;
import com.brasanix.lowest.base.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class PortalListFrament extends BaseFragment implements SubChangeListener {

	public ViewPager getViewPager() {
		return viewPager;
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	/**
	 * Parent pager, set from outside through setViewPager; startHeaderScroll does nothing while it
	 * is null.
	 */
	private ViewPager viewPager;
	private PullToRefreshListView pullToRefreshListView;
	private LoadDateTask loadDateTask;
	/**
	 * Passed to getPortalList; it starts true and becomes false on a hand pull or one second after
	 * initActions.
	 */
	private boolean isLocal = true;
	/**
	 * Next page to request; the refresh listener resets it to 1, and each task increments it only
	 * after a non-empty result.
	 */
	private int page = 1;
	private int pageSize = 20;
	private boolean isCreate = true;
	private MoreDataTask moreDataTask;
	private String moduleId;
	protected ArrayList<TopicModel> topicList;
	private PostsService postsService;
	/**
	 * Holds the most recent batch, which getTopicList uses to drop duplicates from the next page.
	 */
	protected ArrayList<TopicModel> tempList;
	private PortalTopicListAdapter portalTopicListAdapter;
	private View headerScrollView;
	private int positionInParent;
	private MCHeaderPagerHelper headerPagerHelper = null;

	/**
	 * Vertical wrapper used as the list header, so the scroll view inside it can be re-added
	 * without adding a second header.
	 */
	private LinearLayout headerRoot;
	
	
	private final String IS_CREATE = "isCreate";
	private final String TOPIC_LIST = "topicList";

	@Override
	protected String getRootLayoutName() {
		return "portal_list_frament";
	}

	@Override
	protected void initDatas(Bundle savedInstanceState) {
		super.initDatas(savedInstanceState);
		
		topicList = new ArrayList<TopicModel>();
		tempList = new ArrayList<TopicModel>();
		
		// On restore, the saved list replaces the fresh empty one, so the adapter and header start
		// from the saved topics.
		if (savedInstanceState != null) {
			isCreate = savedInstanceState.getBoolean(IS_CREATE);
			topicList = (ArrayList<TopicModel>) savedInstanceState
					.getSerializable(TOPIC_LIST);
		}

		if (moduleModel != null) {

			moduleId = "" + moduleModel.getNewsModuleId();
			headerPagerHelper = new MCHeaderPagerHelper(getActivity());
			headerPagerHelper.parentPosition=getArguments().getInt("position");
			postsService = new PostsServiceImpl(activity.getApplicationContext());
			if (getArguments() != null)
				positionInParent = getArguments().getInt("position");
		}
	}

	@Override
	protected void initViews(View rootView) {

		pullToRefreshListView = (PullToRefreshListView) findViewByName(
				rootView, "mc_forum_lv");

		// Built only once and bound to the topicList reference current at that moment.
		if (portalTopicListAdapter == null)
			portalTopicListAdapter = new PortalTopicListAdapter(activity,
					topicList, moduleModel.getStyle());

		updateHeader();

		// Topic summaries are shown only when the settings flag equals 1.
		if (settingModel != null && settingModel.getIsPortalSummaryShow() == 1) {
			portalTopicListAdapter.setDesc(true);
		} else {
			portalTopicListAdapter.setDesc(false);
		}
		if(moduleModel.getStyle().equals("card")){
			pullToRefreshListView.setDividerHeight(0);
		}
	}

	private void updateHeader() {
		
		// The header view is built once and reused on later calls.
		if(headerScrollView==null){
			headerScrollView = headerPagerHelper.initView(getActivity(), moduleModel.getStyle());
		}
		headerPagerHelper.attachListView(pullToRefreshListView);
		// The header is hidden when there are no topics or the first topic has no recommendation
		// list; otherwise it gets that list and starts scrolling.
		if (ListUtils.isEmpty(topicList)
				|| ListUtils.isEmpty(topicList.get(0).getPortalRecommList())) {

			headerScrollView.setVisibility(View.GONE);
		} else {
			
			headerPagerHelper.setData(topicList.get(0).getPortalRecommList(),
					moduleModel.getStyle());
			headerScrollView.setVisibility(View.VISIBLE);
			startHeaderScroll();
		}
		if(headerRoot==null){
			headerRoot = new LinearLayout(activity);
			headerRoot.setOrientation(LinearLayout.VERTICAL);
		}else{
			// A view that still has a parent cannot be added again, so on repeat calls the scroll
			// view is detached before being re-added.
			headerRoot.removeView(headerScrollView);
		}
		headerRoot.addView(headerScrollView);
		// Removing the wrapper first keeps it from being added twice; any failure of that removal
		// is ignored.
		try{
			pullToRefreshListView.removeHeaderView(headerRoot);
		}catch(Exception e){}
		// Passing false for isSelectable keeps the header from acting as a clickable list item.
		pullToRefreshListView
				.addHeaderView(headerRoot, null, false);

		// The adapter is set after the header, because older ListView versions require headers to
		// be added before setAdapter.
		pullToRefreshListView.setAdapter(portalTopicListAdapter);
	}

	@Override
	protected void initActions(View rootView) {
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						// Only when isHand() reports true is isLocal cleared; other refreshes keep
						// its current value.
						if (pullToRefreshListView.isHand()) {
							isLocal = false;
						}
						page = 1;
						loadDateTask = new LoadDateTask();
						loadDateTask.execute();
					}
				});

		pullToRefreshListView
				.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {

					@Override
					public void onRefresh() {
						// An unfinished load-more is cancelled, so its onPostExecute never runs
						// and two pages are not appended at once.
						if (moreDataTask != null)
							moreDataTask.cancel(true);
						moreDataTask = new MoreDataTask();
						moreDataTask.execute();
					}
				});

		pullToRefreshListView.onRefresh(true);

		// One second later isLocal goes false, and if topicList is still empty a second refresh
		// runs with that setting.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				isLocal = false;
				if (ListUtils.isEmpty(topicList)) {

					pullToRefreshListView.onRefresh(true);
				}
			}
		}, 1000);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Removes from data, in place, each topic whose id equals an id in tempList. It walks
	 * backwards so that removals do not shift indexes not yet visited; for example, ids [5,6,7]
	 * with tempList ids [7] give [5,6]. Empty input yields a new empty list, and an exception
	 * stops the filtering and returns data as it stands.
	 */
	public List<TopicModel> getTopicList(List<TopicModel> data) {
		// 消除List<TopicModel>中的重复数据。
		if (ListUtils.isEmpty(data))
			data = new ArrayList<TopicModel>();
		else {
			try {
				for (int i = data.size() - 1; i >= 0; i--) {
					for (int j = 0; j < tempList.size(); j++) {
						if (data.get(i).getTopicId() == tempList.get(j)
								.getTopicId()) {
							data.remove(i);
							break;
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return data;
	}

	@Override
	public void onResume() {
		super.onResume();
		startHeaderScroll();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopHeaderScroll();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		headerPagerHelper.stopAutoScroll();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putBoolean(IS_CREATE, isCreate);
			// Only the list and the isCreate flag are saved; page, isLocal and tempList start from
			// their defaults.
			outState.putSerializable(TOPIC_LIST, topicList);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelled tasks skip onPostExecute, so they do not touch views after the fragment is
		// destroyed.
		if(loadDateTask!=null)loadDateTask.cancel(true);
		if(moreDataTask!=null)moreDataTask.cancel(true);
	}

	class MoreDataTask extends
			AsyncTask<Long, Void, BaseResultModel<List<TopicModel>>> {

		@Override
		protected BaseResultModel<List<TopicModel>> doInBackground(Long... params) {
			// Always fetches from the network, whatever the value of isLocal.
			return postsService.getPortalListByNet(page, pageSize, moduleId, 0);
		}

		@Override
		protected void onPostExecute(BaseResultModel<List<TopicModel>> data) {
			ToastAlertUtils.toast(activity, data);
			pullToRefreshListView.onRefreshComplete(false);
			// With data, the footer shows MORE when hasNext is 1 and END otherwise; an empty page
			// leaves MORE and does not advance page.
			if (!ListUtils.isEmpty(data.getData())) {
				if (data.getHasNext() == 1) {
					pullToRefreshListView.onBottomRefreshComplete(PullToRefreshBase.MORE);
				} else {
					pullToRefreshListView.onBottomRefreshComplete(PullToRefreshBase.END);
				}

				// The filtered batch is appended and then becomes tempList, so the next page is
				// compared only against this one.
				List<TopicModel> topicTempList = getTopicList(data.getData());

				topicList.addAll(topicTempList);

				tempList.clear();
				tempList.addAll(topicTempList);

				portalTopicListAdapter.setTopicList(topicList);
				page++;
			} else {
				pullToRefreshListView.onBottomRefreshComplete(PullToRefreshBase.MORE);
			}

		}

	}

	class LoadDateTask extends
			AsyncTask<Long, Void, BaseResultModel<List<TopicModel>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected BaseResultModel<List<TopicModel>> doInBackground(
				Long... params) {
			return postsService.getPortalList(page, pageSize, moduleId,
					isLocal, 0);
		}

		@Override
		protected void onPostExecute(BaseResultModel<List<TopicModel>> data) {
			super.onPostExecute(data);
			pullToRefreshListView.onRefreshComplete();
			
			// tempList is cleared before the result is checked, so after an empty refresh the next
			// load-more filters nothing.
			tempList.clear();
			
			ToastAlertUtils.toast(activity, data);
			if (!ListUtils.isEmpty(data.getData())) {
				
				// The header follows the first topic's recommendation list: it is cleared, hidden
				// and stopped when the list is empty, and filled and started otherwise.
				if (ListUtils.isEmpty(data.getData())
						|| ListUtils.isEmpty(data.getData().get(0)
								.getPortalRecommList())) {
					headerPagerHelper.setData(null,
							moduleModel.getStyle());
					headerScrollView.setVisibility(View.GONE);
					stopHeaderScroll();
				} else {
					headerPagerHelper.setData(
                                          data.getData().get(0).getPortalRecommList(),
							moduleModel.getStyle());
					startHeaderScroll();
					headerScrollView.setVisibility(View.VISIBLE);
				}
				pullToRefreshListView.setAdapter(portalTopicListAdapter);
				
				// The list is refilled rather than replaced, and tempList takes the whole page for
				// the next load-more's filter.
				topicList.clear();
				topicList.addAll(data.getData());

				tempList.addAll(topicList);
				
				// A first topic with id 0 or less gives the adapter a new empty list, while
				// tempList keeps the fetched page.
				if(topicList.get(0)!=null&&topicList.get(0).getTopicId()<=0){
					topicList = new ArrayList<TopicModel>();
				}
				portalTopicListAdapter.setTopicList(topicList);
				portalTopicListAdapter.notifyDataSetChanged();

				if (data.getHasNext() == 1) {
					pullToRefreshListView.onBottomRefreshComplete(PullToRefreshBase.MORE);
				} else {
					pullToRefreshListView.onBottomRefreshComplete(PullToRefreshBase.END);
				}

				// After a successful reload page is 2, so the next MoreDataTask requests page 2
				// and then advances it to 3.
				page++;
	
			} else {
				// When no data comes back, the bottom status (END) shows a "no topic" message.
				pullToRefreshListView.onBottomRefreshComplete(3, resource
						.getString("mc_forum_no_topic_receive"));
			}

		}
	}

	/**
	 * Scrolling starts only when the helper and header exist, a pager is set, and its current item
	 * equals positionInParent; with positionInParent 2 and the pager on item 1, nothing starts.
	 */
	public void startHeaderScroll(){
		if (headerPagerHelper != null && headerScrollView != null&&
				getViewPager()!=null&&
				getViewPager().getCurrentItem()==positionInParent) {
			headerPagerHelper.startAutoScroll();
		}
	}
	
	public void stopHeaderScroll(){
		if(headerPagerHelper!=null){
			headerPagerHelper.stopAutoScroll();
		}
	}
	@Override
	public void onSelected(boolean isSelected) {
		if(isSelected){
			startHeaderScroll();
		}else {
			stopHeaderScroll();
		}
	}
}
