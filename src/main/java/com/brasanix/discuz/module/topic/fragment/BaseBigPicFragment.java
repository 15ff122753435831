/*
 * Loads a pageable list of topics into a pull-to-refresh list with an ad header, leaving the fetch
 * and the adapter to subclasses through getData and getAdapter. initDatas must run before
 * initViews, which must run before initActions: lists and service first, then the list view and
 * adapter, then the listeners that start loading. refresh and more both run a LoadDateTask, which
 * calls getData off the main thread and merges the result into topicList on it. The shared fields
 * page, isLocal and tempList carry state between calls: getData reads page and isLocal, and
 * load-more filters against tempList.
 */
package com.brasanix.discuz.module.topic.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.brasanix.discuz.activity.constant.FinalConstant;
import com.brasanix.discuz.activity.utils.ToastAlertUtils;
import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.android.service.PostsService;
import com.brasanix.discuz.android.service.impl.PostsServiceImpl;
import com.brasanix.discuz.base.fragment.BaseFragment;
import com.brasanix.discuz.module.topic.fragment.adapter.BaseBigPicFragmentAdapter;
import com.brasanix.lowest.android.ui.module.ad.widget.AdView;
import com.brasanix.lowest.android.ui.widget.PullToRefreshBase;
import com.brasanix.lowest.android.ui.widget.PullToRefreshListView;
import com.brasanix.lowest.android.ui.widget.PullToRefreshListView.OnBottomRefreshListener;
import com.brasanix.lowest.android.ui.widget.PullToRefreshListView.OnRefreshListener;
import com.brasanix.lowest.base.utils.ListUtils;
import com.brasanix.lowest.base.utils.PhoneUtil;
import com.brasanix.lowest.module.ad.manager.AdManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBigPicFragment extends BaseFragment implements FinalConstant {

    protected PullToRefreshListView pullToRefreshListView;

    protected AdView adView;

    /**
     * Most recent task, kept only so onDestroy can cancel it; each refresh or load-more replaces
     * it.
     */
    protected LoadDateTask loadDateTask;

    private BaseBigPicFragmentAdapter adapter;

    /**
     * Passed by subclasses into the service so a load may be served locally; firstCreate sets it
     * true and any network-bound path clears it.
     */
    protected boolean isLocal = false;

    protected List<TopicModel> topicList;//主题列表

    protected int page = 1;

    protected int pageSize = 10;

    protected PostsService postsService;

    /**
     * Topics of the last successful page, used by getTopicList to drop items repeated on the next
     * page.
     */
    protected List<TopicModel> tempList;

    @Override
    protected String getRootLayoutName() {
        return "topic_big_pic_fragment";
    }

    @SuppressLint("NewApi")
    @Override
    protected void initDatas(Bundle savedInstanceState) {
        super.initDatas(savedInstanceState);
        topicList = new ArrayList<TopicModel>();
        tempList = new ArrayList<TopicModel>();
        postsService = new PostsServiceImpl(activity.getApplicationContext());
    }

    @Override
    protected void initViews(View rootView) {
        pullToRefreshListView = (PullToRefreshListView) findViewByName(rootView, "topic_list");
        // Bottom bar starts in END, the same state used when there is no next page, so loading
        // more cannot begin before the first result.
        pullToRefreshListView.onBottomRefreshComplete(PullToRefreshBase.END);
        updateAdView(inflater);
        adapter = getAdapter();
        pullToRefreshListView.setAdapter(adapter);
    }

    private void updateAdView(LayoutInflater inflater) {
        // The ad layout is built apart from the root layout because it is added as a list header,
        // not placed in the fragment layout.
        View adLayout = inflater.inflate(resource.getLayoutId("ad_view"), null);
        adView = (AdView) adLayout.findViewById(resource.getViewId("adView"));
        //注意：这里的宽度是 屏幕宽度 - padding
        adView.setImgAdWidth(PhoneUtil.getDisplayWidth(activity.getApplicationContext()) -
                PhoneUtil.getRawSize(activity.getApplicationContext(), TypedValue.COMPLEX_UNIT_DIP, 20));
        // The slot position comes from a string resource, so a value that is not an integer throws
        // NumberFormatException here.
        adView.showAd(Integer.parseInt(resource.getString("mc_forum_topic_list_top_position")));
        // Added as a non-selectable header, so the list's child views include this layout besides
        // topic rows.
        pullToRefreshListView.addHeaderView(adLayout, null, false);
    }

    @Override
    protected void initActions(View rootView) {
        pullToRefreshListView.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh();
            }
        });

        pullToRefreshListView.setOnBottomRefreshListener(new OnBottomRefreshListener() {

            @Override
            public void onRefresh() {
                more();
            }
        });
        // Starts the first load at once; with isLocal set by firstCreate it may come from local
        // data.
        pullToRefreshListView.onRefresh();
        // One second later the list is refreshed again with isLocal cleared, so local data shown
        // first is replaced by a network load.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                isLocal = false;
                pullToRefreshListView.onRefresh();
            }
        }, 1000L);
    }

    @Override
    protected void firstCreate() {
        super.firstCreate();
        isLocal = true;
    }

    /**
     * 刷新操作
     */
    public void refresh() {
        page = 1;
        // A refresh pulled by hand always goes to the network; one started by code keeps the
        // current isLocal.
        if (pullToRefreshListView.isHand()) {
            isLocal = false;
        }
        // Request id 1 marks a refresh: its result replaces topicList and ends the pull-down
        // animation.
        loadDateTask = new LoadDateTask(1);
        loadDateTask.execute();
    }

    /**
     * 更多操作
     */
    private void more() {
        // Page is advanced before the fetch because getData reads it; a failed load steps it back.
        page++;
        isLocal = false;
        // Request id 2 marks a load-more: its result is appended after duplicate removal.
        loadDateTask = new LoadDateTask(2);
        loadDateTask.execute();
    }

    private class LoadDateTask extends AsyncTask<Void, Void, BaseResultModel<List<TopicModel>>> {
        private int requestId;

        public LoadDateTask(int requestId) {
            this.requestId = requestId;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BaseResultModel<List<TopicModel>> doInBackground(Void... params) {
            return getData();
        }

        @Override
        protected void onPostExecute(BaseResultModel<List<TopicModel>> result) {
            super.onPostExecute(result);
            if (requestId == 1) {
                pullToRefreshListView.onRefreshComplete();
            }
            // The bottom bar is reset to END first, so on failure no further load-more can start
            // until a refresh succeeds.
            pullToRefreshListView.onBottomRefreshComplete(PullToRefreshBase.END);
            ToastAlertUtils.toast(activity, result);
            if (result.getRs() == 1 && result.getData() != null) {
                if (requestId == 1) {
                    topicList.clear();
                    topicList.addAll(result.getData());
                } else if (requestId == 2) {
                    topicList.addAll(getTopicList(result.getData()));
                }
                adapter.setTopicList(topicList);
                adapter.notifyDataSetChanged();
                if (result.getHasNext() == 1) {//还有下一页
                    pullToRefreshListView.onBottomRefreshComplete(PullToRefreshBase.MORE);
                } else {
                    pullToRefreshListView.onBottomRefreshComplete(PullToRefreshBase.END);
                }

                // For a load-more this list has already had duplicates removed by getTopicList, so
                // later comparisons use the filtered page.
                tempList = result.getData();
            } else if (requestId == 2) {
                // A failed load-more leaves its page to be asked for again.
                page--;
            }
        }

    }

    public abstract BaseResultModel<List<TopicModel>> getData();

    public abstract BaseBigPicFragmentAdapter getAdapter();

    /**
     * Removes from datas, in place, each topic whose id matches one in tempList, and returns
     * datas, or a new empty list for empty or null input. It walks from the end so that a removal
     * never shifts an index not yet visited. Example: ids [5, 6, 7] against tempList [4, 5] remove
     * index 0 and return [6, 7].
     */
    public List<TopicModel> getTopicList(List<TopicModel> datas) {
        if (ListUtils.isEmpty(datas)) {
            datas = new ArrayList<TopicModel>();
        } else {
            try {
                // drop topics already contained in the previous page
                for (int i = datas.size() - 1; i >= 0; i--) {

                    for (int j = 0; j < tempList.size(); j++) {
                        if (datas.get(i).getTopicId() == tempList.get(j).getTopicId()) {
                            datas.remove(i);
                            break;
                        }
                    }


                }
            } catch (Exception e) {
            }
        }
        return datas;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadDateTask != null) {
            // Cancelling with interrupt stops a pending onPostExecute from touching the list after
            // the views are gone.
            loadDateTask.cancel(true);
        }
        // Frees ads registered under this fragment's TAG, which subclasses set in initDatas.
        AdManager.getInstance().recyclAdByTag(TAG);
    }

}
