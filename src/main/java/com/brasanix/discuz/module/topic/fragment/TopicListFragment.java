/*
 * Shows a pull-to-refresh list of forum topics. The argument topicType picks the source: nearby
 * topics by saved location, a keyword search, one user's topics, replies or favorites, or a
 * board's list with an optional filter. Each pull-down, bottom "load more", search submit, filter
 * choice or location fix starts a new LoadDateTask. Its background step calls loadData, and its
 * result step merges topics into topicList and sets the bottom paging state. The fields page,
 * isRefresh, isLocal and searchId are shared between the UI callbacks and that task: callers set
 * page and isRefresh before executing, and onPostExecute adjusts page and isLocal afterwards.
 */
package com.brasanix.discuz.module.topic.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.brasanix.discuz.activity.constant.FinalConstant;
import com.brasanix.discuz.activity.utils.ToastAlertUtils;
import com.brasanix.discuz.activity.view.MCPopupListView;
import com.brasanix.discuz.android.constant.PostsConstant;
import com.brasanix.discuz.android.db.SettingSharePreference;
import com.brasanix.discuz.android.db.SharedPreferencesDB;
import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.android.service.PostsService;
import com.brasanix.discuz.android.service.impl.PostsServiceImpl;
import com.brasanix.discuz.base.fragment.BaseFragment;
import com.brasanix.discuz.base.model.TopSettingModel;
import com.brasanix.discuz.module.topic.fragment.adapter.BaseTopicListFragmentAdapter;
import com.brasanix.discuz.module.topic.fragment.adapter.TopicList1FragmentAdapter;
import com.brasanix.discuz.module.topic.fragment.adapter.TopicList2FragmentAdapter;
import com.brasanix.lowest.android.ui.module.ad.widget.AdView;
import com.brasanix.lowest.android.ui.widget.PullToRefreshBase;
import com.brasanix.lowest.android.ui.widget.PullToRefreshListView;
import com.brasanix.lowest.base.utils.ListUtils;
import com.brasanix.lowest.base.utils.LocationUtil;
import com.brasanix.lowest.base.utils.PhoneUtil;
import com.brasanix.lowest.base.utils.StringUtil;
import com.brasanix.lowest.base.utils.ToastUtils;
import com.brasanix.lowest.module.ad.manager.AdManager;

import java.util.ArrayList;
import java.util.List;

public class TopicListFragment extends BaseFragment implements FinalConstant, PostsConstant {

    /**
     * Whose topics, replies or favorites are loaded; it is also compared with the signed-in user's
     * id to choose the top-bar title.
     */
    private long userId;
    /**
     * Chooses the branch in loadData, the top-bar title and the search UI; initDatas turns an
     * empty argument into "all".
     */
    private String topicType = "all";
    private PullToRefreshListView pullToRefreshListView;
    private List<TopicModel> topicList;
    private BaseTopicListFragmentAdapter adapter;
    /**
     * One-based page number sent with every request; onrefresh resets it to 1 and more advances
     * it.
     */
    private int page = 1;
    private int pageSize = 10;
    private String keywordStr;
    private long boardId;
    /**
     * Taken from each non-empty response and sent back with the next search request, so later
     * pages continue the same search.
     */
    private int searchId;
    private String boardName;
    /**
     * The most recently started task, kept only so onDestroy can cancel it.
     */
    private LoadDateTask loadDateTask;
    /**
     * True when the running task replaces the list, false when it appends a page from more.
     */
    private boolean isRefresh = true;
    private RelativeLayout searchBox;
    private EditText searchEdit;
    private Button searchBtn;
    /**
     * Passed as the isLocal flag to getTopicListByLocal, and for "surround" it selects the
     * parameterless getSurroundtopicList; firstCreate sets it, and manual pulls, more, a location
     * fix and any non-empty result clear it.
     */
    private boolean isLocal = false;
    private LocationUtil locationUtil = null;
    private Handler mHandler;
    /**
     * Topics from the last non-empty response; getTopicList drops incoming topics whose ids appear
     * here.
     */
    private List<TopicModel> tempList;
    private String style;
    /**
     * Filter id chosen in a popup; when it is above zero, every refresh empties the list before
     * applying the result.
     */
    private int filterId;
    private String filterType;
    private AdView adView;

    @Override
    protected void initDatas(Bundle savedInstanceState) {
        super.initDatas(savedInstanceState);
        topicList = new ArrayList<TopicModel>();
        tempList = new ArrayList<TopicModel>();
        topicType = getArguments().getString("topicType");
        userId = getArguments().getLong("userId", 0);
        // A non-null moduleModel's style wins over the "style" argument, even when the module's
        // style is empty and the default "flat" is then used.
        if (moduleModel != null) {
            style = moduleModel.getStyle();
        } else {
            style = getArguments().getString("style");
        }
        boardId = getArguments().getLong("boardId");
        // A zero boardId, which is also what getLong returns when the key is missing, falls back
        // to the module's forum id.
        if (boardId == 0l && moduleModel != null) {
            boardId = moduleModel.getForumId();
        }

        if (StringUtil.isEmpty(style)) {
            style = "flat";
        }

        if (StringUtil.isEmpty(topicType)) {
            topicType = "all";
        }

        // Bound to the looper of the thread running initDatas; the location callback posts its
        // work here.
        mHandler = new Handler();
    }

    @Override
    protected String getRootLayoutName() {
        return "topic_list_fragment";
    }

    @Override
    protected void initViews(View rootView) {
        pullToRefreshListView = (PullToRefreshListView) findViewByName(rootView,
                                                                       "mc_forum_lv");
        searchBox = (RelativeLayout) findViewByName(rootView,
                                                    "mc_forum_search_box");
        searchBtn = (Button) findViewByName(rootView, "mc_forum_search_btn");
        searchEdit = (EditText) findViewByName(rootView,
                                               "mc_forum_search_edit");

        if (topicType.equals("search")) {
            searchBox.setVisibility(View.VISIBLE);
            pullToRefreshListView.setVisibility(View.GONE);
        } else {
            updateAdView(inflater);
        }

        // The adapter survives a rebuilt view, so the list it already holds is reattached as-is
        // instead of being recreated.
        if (null == adapter) {
            if (style.equals("card")) {
                adapter = new TopicList2FragmentAdapter(activity, boardName);
                pullToRefreshListView.setDividerHeight(0);
            } else if (style.equals("flat")) {
                adapter = new TopicList1FragmentAdapter(activity, boardName);

            } else {
                adapter = new TopicList1FragmentAdapter(activity, boardName);
            }

        }
        pullToRefreshListView.setAdapter(adapter);

        // Nearby topics need a location, which is requested only when the signed-in user's
        // location setting is on; otherwise a toast is shown and no location load starts.
        if (topicType.equals("surround")) {
            SettingSharePreference spf = new SettingSharePreference(activity.getApplicationContext());

            if (spf.isLocationOpen(sharedPreferencesDB.getUserId())) {
                initLocationUtil(activity.getApplicationContext());
            } else {
                ToastUtils.toastByResName(activity.getApplicationContext(),
                                          "mc_forum_location_setting_flag");
            }
        }

        // Topic summaries are shown when the forum settings enable them, and they are always shown
        // for "surround".
        if ((null != settingModel && settingModel.getIsForumSummaryShow() == 1)
            || topicType.equals("surround")) {
            adapter.setDesc(true);
        } else {
            adapter.setDesc(false);
        }
    }

    /**
     * Adds an ad as a non-selectable list header sized to the style. "flat" uses the full display
     * width, and "card" subtracts 16 dip converted by getRawSize: on a 1080 px screen with 48 px
     * for 16 dip, the width is 1032. Any other style leaves the width unset.
     */
    private void updateAdView(LayoutInflater inflater) {
        View adLayout = inflater.inflate(resource.getLayoutId("ad_view"), null);
        adView = (AdView) adLayout.findViewById(resource.getViewId("adView"));
        if (style.equals("flat")) {
            adView.setImgAdWidth(PhoneUtil.getDisplayWidth(activity.getApplicationContext()));
        } else if (style.equals("card")) {
            adView.setImgAdWidth(PhoneUtil.getDisplayWidth(activity.getApplicationContext())
                    - PhoneUtil.getRawSize(activity.getApplicationContext(), TypedValue.COMPLEX_UNIT_DIP, 16));
        }

        // The ad position comes from a string resource parsed as an integer, so a non-numeric
        // value throws NumberFormatException here.
        adView.showAd(new Integer(resource.getString("mc_forum_topic_list_top_position")));
        pullToRefreshListView.addHeaderView(adLayout, null, false);
    }

    @Override
    protected void initActions(View rootView) {
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onrefresh();
            }
        });
        pullToRefreshListView.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {
            @Override
            public void onRefresh() {
                more();
            }
        });
        if (!topicType.equals("search") && ListUtils.isEmpty(topicList)) {
            pullToRefreshListView.onRefresh();
        }

        searchBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                hideSoftKeyboard();
                // The list was hidden for "search" in initViews and becomes visible once a search
                // is submitted.
                pullToRefreshListView.setVisibility(View.VISIBLE);
                searchClick();
            }
        });
        searchEdit.setOnClickListener(new View.OnClickListener() {

            // Moves the cursor to the end of the text on each tap.
            public void onClick(View v) {
                Editable etext = searchEdit.getText();
                Selection.setSelection(etext, etext.length());
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter hides the keyboard and runs the search after briefly dropping focus.
                // Focusable is restored after every key event, and returning false lets the
                // EditText still handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    searchEdit.setFocusable(false);
                    searchEdit.setFocusableInTouchMode(true);
                    hideSoftKeyboard();
                    searchClick();
                }
                searchEdit.setFocusable(true);
                return false;
            }
        });
    }

    @Override
    protected void firstCreate() {
        super.firstCreate();
        isLocal = true;
    }

    /**
     * Asks LocationUtil for one fix and posts the callback to mHandler, so the UI work runs on
     * that handler's thread. With a fix, it clears isLocal and starts a reload; with null, it
     * warns and ends the pending refresh.
     */
    private void initLocationUtil(Context context) {
        locationUtil = LocationUtil.getInstance(context);
        locationUtil.requestLocation(new LocationUtil.LocationDelegate() {

            @Override
            public void onReceiveLocation(final BDLocation locationModel) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (null != locationModel) {
                            isLocal = false;
                            // The location is saved before the reload starts, so loadData
                            // reads it on the background thread.
                            sharedPreferencesDB.saveLocation(locationModel);
                            loadDataByNet();
                        } else {
                            ToastUtils.toastByResName(activity.getApplicationContext(),
                                                      "mc_forum_location_fail_warn");
                            updateLocationFail();
                        }

                    }
                });
            }
        });

    }

    private void updateLocationFail() {
        // Without a location no request runs, so the spinners started by the refresh are stopped
        // here.
        pullToRefreshListView.onRefreshComplete();
        // END ends bottom paging, the same as "no more data" in onPostExecute.
        pullToRefreshListView.onBottomRefreshComplete(PullToRefreshBase.END);
        ToastUtils.toastByResName(activity.getApplicationContext(),
                                  "mc_forum_un_obtain_location_info_warn");
    }

    /**
     * Restarts from page 1 and replaces the list. Only a hand-pulled refresh clears isLocal, so
     * the automatic first refresh after firstCreate still sends the local flag.
     */
    public void onrefresh() {
        page = 1;
        if (pullToRefreshListView.isHand()) {
            isLocal = false;
        }
        isRefresh = true;
        // A new task is needed each time, because an AsyncTask instance can be executed only once.
        loadDateTask = new LoadDateTask();
        loadDateTask.execute();
    }

    /**
     * Appends the next page and always drops the local flag, so paging requests are made with
     * isLocal false.
     */
    private void more() {
        // page is advanced before the request; onPostExecute rolls it back when the request brings
        // no topics, so the next "more" asks for the same page.
        page = page + 1;
        isRefresh = false;
        isLocal = false;
        loadDateTask = new LoadDateTask();
        loadDateTask.execute();
    }

    /**
     * Rejects only the exact empty string, so a keyword of spaces is still searched. Otherwise it
     * stores the keyword and asks the list to refresh, which normally reaches onrefresh and resets
     * page to 1.
     */
    public void searchClick() {
        String searchEditStr = searchEdit.getText().toString();
        if ("".equals(searchEditStr)) {
            Toast.makeText(activity.getApplicationContext(),
                           resource.getStringId("mc_forum_no_keywords"),
                           Toast.LENGTH_SHORT).show();
        } else {
            keywordStr = searchEditStr;
            pullToRefreshListView.onRefresh(true);
        }
    }

    @Override
    protected void componentDealTopbar() {
        TopSettingModel topSettingModel = createTopSettingModel();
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

        if (topicType.equals("search")) {
            topSettingModel.title = resource.getString("mc_forum_search_title");
        }

        if (topicType.equals("surround")) {
            topSettingModel.title = resource.getString("mc_forum_surround_topic");
        }

        // A non-empty module title is applied last, so it overrides any title chosen above.
        if (moduleModel != null && !StringUtil.isEmpty(moduleModel.getTitle())) {
            topSettingModel.title = moduleModel.getTitle();
        }

        dealTopBar(topSettingModel);
    }

    /**
     * Runs loadData off the UI thread and applies the result on the UI thread in onPostExecute,
     * which reads and writes the fragment's paging fields.
     */
    private class LoadDateTask extends
            AsyncTask<Void, Void, BaseResultModel<List<TopicModel>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BaseResultModel<List<TopicModel>> doInBackground(Void... params) {
            return loadData();
        }

        @Override
        protected void onPostExecute(BaseResultModel<List<TopicModel>> result) {
            super.onPostExecute(result);
            ToastAlertUtils.toast(activity, result);
            // Search and filtered lists are emptied at the start of a refresh, before the result
            // is checked, so a failed or empty reload leaves them empty instead of showing old
            // topics.
            if (isRefresh && (topicType.equals("search") || filterId > 0)) {
                topicList.clear();
                adapter.notifyDataSetChanged();
            }
            if (result != null) {
                // Only this error code with rs 0 adds the search-timeout toast; other failures get
                // only the general toast above.
                if (result.getRs() == 0 && !StringUtil.isEmpty(result.getErrorCode()) && result.getErrorCode().equals("01100001")) {
                    ToastUtils.toastByResName(activity, "mc_forum_search_net_time_out", Toast.LENGTH_SHORT);
                }
                if (isRefresh) {
                    pullToRefreshListView.onRefreshComplete();
                }
                // A non-empty page first recycles ads tagged with TAG. A refresh then replaces the
                // list, and more appends only topics not present in the previous response.
                if (!ListUtils.isEmpty(result.getData())) {
                    AdManager.getInstance()
                             .recyclAdByTag(TAG);
                    if (isRefresh) {
                        topicList.clear();
                        topicList.addAll(result.getData());
                    } else {
                        // Example: previous response ids 5, 6, 7 and new page 7, 8, 9;
                        // getTopicList removes 7, so 8 and 9 are appended.
                        topicList.addAll(getTopicList(result.getData()));
                    }
                    adapter.setTopicList(topicList);
                    adapter.notifyDataSetChanged();
                    searchId = result.getSearchId();
                    // hasNext of 1 keeps bottom paging available; any other value ends it.
                    if (result.getHasNext() == 1) {
                        pullToRefreshListView.onBottomRefreshComplete(PullToRefreshBase.MORE);
                    } else {
                        pullToRefreshListView.onBottomRefreshComplete(PullToRefreshBase.END);
                    }
                    isLocal = false;
                    // Kept as the reference for removing duplicates from the next appended page.
                    tempList = result.getData();
                } else {
                    if (!isRefresh) {
                        page = page - 1;
                    }
                    // An empty page ends bottom paging in both modes; for a refresh, the top
                    // spinner was already stopped above.
                    pullToRefreshListView.onBottomRefreshComplete(PullToRefreshBase.END);
                }
            } else if (isRefresh) {
                // A null result, such as "surround" without a saved location, stops only the top
                // spinner and leaves the bottom state unchanged.
                pullToRefreshListView.onRefreshComplete();
            }
        }
    }

    /**
     * This runs on a background thread. It returns null for "surround" when location is off, or
     * when no location has been saved for a network load; onPostExecute then only ends a refresh.
     */
    private BaseResultModel<List<TopicModel>> loadData() {
        BaseResultModel<List<TopicModel>> baseResultModel = null;
        PostsService postsService = new PostsServiceImpl(activity);
        if (topicType.equals("surround")) {
            SettingSharePreference spf = new SettingSharePreference(activity.getApplicationContext());
            if (spf.isLocationOpen(sharedPreferencesDB.getUserId())) {
                // A local load calls the parameterless surround request; a network load needs the
                // saved location and sends page, pageSize, the coordinates and "topic".
                if (isLocal) {
                    baseResultModel = postsService.getSurroundtopicList();
                } else {
                    BDLocation locationModel = SharedPreferencesDB.getInstance(activity.getApplicationContext())
                                                                  .getLocation();
                    if (locationModel != null) {
                        baseResultModel = postsService.getSurroundtopicList(page,
                                                                            pageSize,
                                                                            locationModel.getLatitude(),
                                                                            locationModel.getLongitude(),
                                                                            "topic");
                    }
                }
            }
        } else if (topicType.equals("search")) {
            // searchId from the previous response goes with each request, including page 1 of a
            // new keyword.
            baseResultModel = postsService.getSearchTopicList(page,
                                                              pageSize,
                                                              keywordStr,
                                                              searchId);
        } else if (topicType.equals("topic")
                || topicType.equals("reply")
                || topicType.equals("favorite")) {
            baseResultModel = postsService.getUserTopicList(userId,
                                                            page,
                                                            pageSize,
                                                            topicType);
        } else {
            if (boardId > 0) {
                // filterType stays null until a filter popup sets it, and filterId stays 0 until
                // then.
                baseResultModel = postsService.getTopicListByLocal(boardId,
                                                                   page,
                                                                   pageSize,
                                                                   topicType,
                                                                   filterType,
                                                                   filterId,
                                                                   isLocal,
                                                                   0);
            } else {
                baseResultModel = postsService.getTopicListByLocal(boardId,
                                                                   page,
                                                                   pageSize,
                                                                   topicType,
                                                                   filterType,
                                                                   filterId,
                                                                   isLocal,
                                                                   0);
            }
        }
        return baseResultModel;
    }

    /**
     * Removes from the given list, in place, every topic whose id matches one in tempList, walking
     * backwards so a removal never shifts an index still to be visited. A null or empty input
     * becomes a new empty list. Example: input ids 7, 8, 9 with tempList 5, 6, 7; i=2 and i=1 find
     * no match, and i=0 removes 7, leaving 8, 9.
     */
    public List<TopicModel> getTopicList(List<TopicModel> dataTempList) {
        if (ListUtils.isEmpty(dataTempList)) {
            dataTempList = new ArrayList<TopicModel>();
        } else {
            try {
                for (int i = dataTempList.size() - 1; i >= 0; i--) {
                    for (int j = 0; j < tempList.size(); j++) {
                        if (dataTempList.get(i)
                                        .getTopicId() == tempList.get(j)
                                                                 .getTopicId()) {
                            dataTempList.remove(i);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        return dataTempList;
    }

    @Override
    public void loadDataByNet() {
        isLocal = false;
        if (null != pullToRefreshListView) {
            pullToRefreshListView.onRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadDateTask != null) {
            // cancel(true) interrupts the background load, and AsyncTask then skips onPostExecute,
            // so the result never touches views that are already destroyed.
            loadDateTask.cancel(true);
        }
        if (adView != null) {
            adView.free();
        }
    }

    /**
     * Type -1 with a positive id sets filterType to "typeid", and type -2 sets "sortid". For other
     * cases filterId is still updated but filterType keeps its earlier value. Example: type -2, id
     * 12 gives "sortid" and 12, and the refresh empties the list first because filterId is above
     * zero.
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
        onrefresh();
    }
}
