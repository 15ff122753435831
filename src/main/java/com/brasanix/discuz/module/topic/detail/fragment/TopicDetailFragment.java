/*
 * Extends TopicDetail3RequestFragment, whose shared fields and tasks this class fills from the
 * arguments, binding an expandable pull-to-refresh list and the reply bar and wiring their actions
 * to the load, reply and favourite tasks. initDatas has to run before initViews, which hands
 * detailList to the adapter. The favourite title in the options menu is read from postsModel each
 * time the menu is prepared, and the fragment registers itself with ReplyTopicActivity at each
 * resume until it is destroyed.
 */
package com.brasanix.discuz.module.topic.detail.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.brasanix.discuz.activity.view.MCMultiBottomView;
import com.brasanix.discuz.android.model.BaseModel;
import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.service.impl.PostsServiceImpl;
import com.brasanix.discuz.base.model.TopSettingModel;
import com.brasanix.discuz.module.publish.fragment.activity.ReplyTopicActivity;
import com.brasanix.discuz.module.topic.detail.fragment.adapter.TopicDetail1BaseAdapter;
import com.brasanix.discuz.module.topic.detail.fragment.adapter.TopicDetail3FragmentAdapter;
import com.brasanix.lowest.android.ui.widget.PullToRefreshBase;
import com.brasanix.lowest.android.ui.widget.PullToRefreshExpandableListView;

import java.util.ArrayList;

/**
 * The topic detail screen of the arguments boardId, boardName, topicId, style and
 * topicDetailRequestEdit (start with the text box open): the topic and its replies page by page,
 * the reply bar, and favourite, cancel favourite and share in the options menu.
 */
public class TopicDetailFragment extends TopicDetail3RequestFragment {

    /**
     * Menu item ids, also used as their order, so favourite comes before share.
     */
    private static final int FAVOR_ITEM = 1, SHARE_ITEM = 2;

    private String style;

    @Override
    protected String getRootLayoutName() {
        return "topic_detail_fragment";
    }

    @Override
    protected void initDatas(Bundle savedInstanceState) {
        super.initDatas(savedInstanceState);
        TAG = "TopicDetailFragment";
        Bundle args = getArguments();
        boardId = args.getLong("boardId");
        boardName = args.getString("boardName");
        topicId = args.getLong("topicId");
        style = args.getString("style");
        isRequestEdit = args.getBoolean("topicDetailRequestEdit");
        // detailList must exist before initViews, which hands it to the adapter.
        detailList = new ArrayList<Object>();
        postsService = new PostsServiceImpl(activity);
        favorTopicStr = resource.getString("mc_forum_favor_topic");
        cancelFavorStr = resource.getString("mc_forum_cancel_favor_topic");
        // Without this the fragment's onCreateOptionsMenu is never called.
        setHasOptionsMenu(true);
    }

    @Override
    protected void initViews(View rootView) {
        listView = (PullToRefreshExpandableListView) findViewByName(rootView, "detail_list");
        bottomView = (MCMultiBottomView) findViewByName(rootView, "bottom_view");
        adapter = new TopicDetail3FragmentAdapter(activity, detailList, boardId, boardName, topicId, style);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initActions(View rootView) {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull from the top starts a LoadDataAsyncTask with 1, a pull at the bottom one
                // with 2; the field keeps the latest task.
                loadDataAsyncTask = new LoadDataAsyncTask(1);
                loadDataAsyncTask.execute();
            }
        });
        listView.setOnBottomRefreshListener(new PullToRefreshBase.OnBottomRefreshListener() {
            @Override
            public void onRefresh() {
                loadDataAsyncTask = new LoadDataAsyncTask(2);
                loadDataAsyncTask.execute();
            }
        });
        // A tap on a post keeps its content shown.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        adapter.setAuthorListener(new TopicDetail1BaseAdapter.AuthorListener() {
            @Override
            public void authorClick(boolean isQueryAuthor, long userId) {
                // Author filter: showState 1 with that user's id, or 0 when the filter is turned
                // off; the list is then refreshed to load under the new state.
                showState = isQueryAuthor ? 1 : 0;
                authorId = userId;
                listView.onRefresh(true);
            }
        });
        bottomView.init(this, new MCMultiBottomView.OnSendListener() {
            @Override
            public void onSend(BaseModel model) {
                // The reply view is created before the request task starts.
                createReplyView(model);
                replyAsyncTask = new ReplyAsyncTask(model);
                replyAsyncTask.execute();
            }
        });
    }

    @Override
    protected void firstCreate() {
        listView.onRefresh(false);
        // If the arguments asked for editing, the keyboard opens right after the first load
        // starts.
        if (isRequestEdit) {
            bottomView.showKeyboard();
        }
    }

    @Override
    protected void componentDealTopbar() {
        TopSettingModel topSettingModel = createTopSettingModel();
        topSettingModel.title = boardName;
        dealTopBar(topSettingModel);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered at each resume, so coming back here points the shared delegate at this screen
        // again; the call compiles because a supertype makes this fragment a ReplyRetrunDelegate.
        ReplyTopicActivity.setReplyRetrunDelegate(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to the reply bar.
        bottomView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, FAVOR_ITEM, FAVOR_ITEM, favorTopicStr);
        menu.add(Menu.NONE, SHARE_ITEM, SHARE_ITEM, resource.getString("mc_forum_share"));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the title follows the current state: getIsFavor
        // of 1 shows the cancel text, any other value or a null postsModel shows the favourite
        // text.
        menu.findItem(FAVOR_ITEM).setTitle(isFavor() ? cancelFavorStr : favorTopicStr);
    }

    private boolean isFavor() {
        return postsModel != null && postsModel.getIsFavor() == 1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == FAVOR_ITEM) {
            // The action is chosen from the state at the tap: delfavorite when already a
            // favourite, favorite otherwise.
            favoriteAsyncTask = new FavoriteAsyncTask(isFavor() ? "delfavorite" : "favorite") {
                @Override
                protected void onPostExecute(BaseResultModel<Object> result) {
                    super.onPostExecute(result);
                    // Invalidating makes the menu be prepared again, so the title is read anew
                    // after the answer.
                    activity.invalidateOptionsMenu();
                }
            };
            favoriteAsyncTask.execute();
            return true;
        } else if (item.getItemId() == SHARE_ITEM) {
            adapter.share(3);
            return true;
        }
        // Any other item falls to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Not in onPause: this screen is paused while the reply screen it opened is in front.
        ReplyTopicActivity.setReplyRetrunDelegate(null);
        if (adapter != null) {
            // The adapter is released only if initViews created it.
            adapter.onDestroy();
        }
        super.onDestroy();
    }
}
