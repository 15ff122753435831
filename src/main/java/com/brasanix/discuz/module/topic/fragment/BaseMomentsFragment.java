/*
 * Shows topics in a pull-to-refresh list with an ad header and passes lifecycle pauses and resumes
 * on to the moment views in visible rows. Subclasses supply the fetch through getData and the
 * adapter through getAdapter; refresh and more each start a LoadDateTask that runs getData off the
 * main thread and merges its result into topicList on it. The first load comes from initActions
 * and may be local; the network load comes through loadDataByNet, a BaseFragment hook. onResume
 * and onStop walk the attached rows so that each row's moment view is resumed or paused with the
 * fragment.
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
import com.brasanix.discuz.module.custom.widget.delegate.CustomStateDelegate;
import com.brasanix.discuz.module.topic.fragment.adapter.BaseMomentsFragmentAdapter;
import com.brasanix.discuz.module.topic.fragment.adapter.holder.BaseMomentsFragmentAdapterHolder;
import com.brasanix.lowest.android.ui.module.ad.widget.AdView;
import com.brasanix.lowest.android.ui.widget.PullToRefreshBase;
import com.brasanix.lowest.android.ui.widget.PullToRefreshListView;
import com.brasanix.lowest.android.ui.widget.PullToRefreshListView.OnBottomRefreshListener;
import com.brasanix.lowest.android.ui.widget.PullToRefreshListView.OnRefreshListener;
import com.brasanix.lowest.base.utils.ListUtils;
import com.brasanix.lowest.base.utils.MCLogUtil;
import com.brasanix.lowest.base.utils.PhoneUtil;
import com.brasanix.lowest.module.ad.manager.AdManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMomentsFragment extends BaseFragment implements FinalConstant {

    protected PullToRefreshListView pullToRefreshListView;

    protected AdView adView;

    protected LoadDateTask loadDateTask;

    private BaseMomentsFragmentAdapter adapter;

    /**
     * Handed by subclasses to the service to allow a local load; firstCreate sets it true, and
     * loadDataByNet, a hand pull or a load-more clears it.
     */
    protected boolean isLocal = false;

    protected List<TopicModel> topicList;//主题列表

    protected int page = 1;

    protected int pageSize = 10;

    protected PostsService postsService;

    /**
     * Last successful page, the list getTopicList compares against to drop repeated topics on
     * load-more.
     */
    protected List<TopicModel> tempList;

    @Override
    protected String getRootLayoutName() {
        return "topic_moments_fragment";
    }

    @SuppressLint("NewApi")
    @Override
    protected void initDatas(Bundle savedInstanceState) {
        super.initDatas(savedInstanceState);
        // TAG is also the key used in onDestroy to recycle this fragment's ads, so it must be set
        // before any ad is shown.
        TAG = "TopicMomentsFragment";
        topicList = new ArrayList<TopicModel>();
        tempList = new ArrayList<TopicModel>();
        postsService = new PostsServiceImpl(activity.getApplicationContext());
    }

    @Override
    protected void initViews(View rootView) {
        pullToRefreshListView = (PullToRefreshListView) findViewByName(rootView, "topic_list");
        // Bottom bar starts in END so no load-more can be requested before a first page has
        // arrived.
        pullToRefreshListView.onBottomRefreshComplete(PullToRefreshBase.END);
        updateAdView(inflater);
        adapter = getAdapter();
        pullToRefreshListView.setAdapter(adapter);
    }

    private void updateAdView(LayoutInflater inflater) {
        View adLayout = inflater.inflate(resource.getLayoutId("ad_view"), null);
        // The ad header gets its own inflated layout because it is added to the list as a header
        // view.
        adView = (AdView) adLayout.findViewById(resource.getViewId("adView"));
        //注意：这里的宽度是 屏幕宽度 - padding
        adView.setImgAdWidth(PhoneUtil.getDisplayWidth(activity.getApplicationContext()) -
                PhoneUtil.getRawSize(activity.getApplicationContext(), TypedValue.COMPLEX_UNIT_DIP, 20));
        // A slot position that is not a plain integer string throws NumberFormatException here.
        adView.showAd(Integer.parseInt(resource.getString("mc_forum_topic_list_top_position")));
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
        // The first refresh is triggered before the bottom listener is set; the network load
        // follows in loadDataByNet.
        pullToRefreshListView.onRefresh();
        pullToRefreshListView.setOnBottomRefreshListener(new OnBottomRefreshListener() {

            @Override
            public void onRefresh() {
                more();
            }
        });

    }

    @Override
    protected void firstCreate() {
        super.firstCreate();
        isLocal = true;
    }

    @Override
    public void loadDataByNet() {
        isLocal = false;
        pullToRefreshListView.onRefresh();
    }

    /**
     * 刷新操作
     */
    public void refresh() {
        page = 1;
        // A pull made by hand always forces a network load; a refresh started by code keeps the
        // current isLocal.
        if (pullToRefreshListView.isHand()) {
            isLocal = false;
        }
        loadDateTask = new LoadDateTask(1);
        loadDateTask.execute();
    }

    /**
     * 更多操作
     */
    private void more() {
        // Page is raised before the task runs because getData reads it; onPostExecute lowers it
        // again if the load fails.
        page++;
        isLocal = false;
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
            // Reset to END first, so after a failed load no load-more can start until a later
            // success sets MORE.
            pullToRefreshListView.onBottomRefreshComplete(PullToRefreshBase.END);
            ToastAlertUtils.toast(activity, result);
            // Only a result code of 1 with non-null data changes the list.
            if (result.getRs() == 1 && result.getData() != null) {
                if (requestId == 1) {
                    topicList.clear();
                    topicList.addAll(result.getData());
                } else if (requestId == 2) {
                    topicList.addAll(getTopicList(result.getData()));
                }
                if (result.getHasNext() == 1) {//还有下一页
                    pullToRefreshListView.onBottomRefreshComplete(PullToRefreshBase.MORE);
                } else {
                    pullToRefreshListView.onBottomRefreshComplete(PullToRefreshBase.END);
                }
                // The adapter is notified here only after a refresh.
                if (requestId == 1) {
                    adapter.notifyDataSetChanged();
                }


                // After a load-more this is the page already filtered by getTopicList, so the next
                // comparison uses that filtered page.
                tempList = result.getData();
            } else if (requestId == 2) {
                // A failed load-more leaves its page to be asked for again.
                page--;
            }
        }

    }

    public abstract BaseResultModel<List<TopicModel>> getData();

    public abstract BaseMomentsFragmentAdapter getAdapter();

    /**
     * Removes from datas, in place, any topic whose id matches one in tempList, and returns it, or
     * a new empty list for null or empty input. Indices run from the end so a removal cannot skip
     * an unvisited item. Example: incoming ids [8, 9, 10] with tempList [7, 8] leave [9, 10].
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
    public void onResume() {
        super.onResume();
        // Moment views in visible rows restart when the fragment comes back to the front.
        dealAllItem(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paused in onStop, not onPause, so rows keep running while the fragment is only partly
        // covered.
        dealAllItem(false);
    }

    /**
     * Only child views currently attached to the list are visited, so rows scrolled off or
     * recycled get no call; the ad header and any view whose tag is not a holder are skipped. The
     * null check covers lifecycle calls before initViews has set the list.
     */
    private void dealAllItem(boolean isResume) {

        if (pullToRefreshListView != null) {
            int count = pullToRefreshListView.getChildCount();
            MCLogUtil.e(TAG, "count=" + count);
            for (int i = 0; i < count; i++) {
                View convertView = pullToRefreshListView.getChildAt(i);
                if (convertView.getTag() instanceof BaseMomentsFragmentAdapterHolder) {
                    BaseMomentsFragmentAdapterHolder holder = (BaseMomentsFragmentAdapterHolder) convertView.getTag();
                    // Only moment views that implement CustomStateDelegate take part in pause and
                    // resume.
                    if (holder.getMomentsView() instanceof CustomStateDelegate) {
                        if (isResume) {
                            holder.getMomentsView().onResume();
                        } else {
                            holder.getMomentsView().onPause();
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadDateTask != null) {
            // Cancelling with interrupt keeps a late onPostExecute from updating views after
            // destruction.
            loadDateTask.cancel(true);
        }
        AdManager.getInstance().recyclAdByTag(TAG);
    }

}
