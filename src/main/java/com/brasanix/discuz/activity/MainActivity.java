/*
 * Builds the launcher from the application's module list: a ViewPager is the whole content, and
 * its adapter makes one fragment per module through createFragment, handing each page its module
 * and position. Page changes retitle the screen and rebuild the options menu. The menu's list
 * items open TopicListActivty, and its filter item runs FilterTask for the current board. The
 * adapter tells pages that implement SubChangeListener when they gain or lose selection.
 * moduleList is read once and indexed by pager position throughout, so positions and modules must
 * stay matched.
 */
package com.brasanix.discuz.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.brasanix.discuz.activity.utils.ToastAlertUtils;
import com.brasanix.discuz.activity.view.MCPopupListView;
import com.brasanix.discuz.android.db.SharedPreferencesDB;
import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.model.ConfigModuleModel;
import com.brasanix.discuz.android.service.impl.PostsServiceImpl;
import com.brasanix.discuz.application.DiscuzApplication;
import com.brasanix.discuz.base.delegate.SubChangeListener;
import com.brasanix.discuz.base.fragment.CustomPageFragment2;
import com.brasanix.discuz.base.helper.LoginHelper;
import com.brasanix.discuz.module.portal.fragment.PortalBigPicFragment;
import com.brasanix.discuz.module.portal.fragment.PortalImgListImgFragment;
import com.brasanix.discuz.module.portal.fragment.PortalListFrament;
import com.brasanix.discuz.module.portal.fragment.PortalMomentsFragment;
import com.brasanix.discuz.module.topic.fragment.TopicBigPicFragment;
import com.brasanix.discuz.module.topic.fragment.TopicListFragment;
import com.brasanix.discuz.module.topic.fragment.TopicListImgFragment;
import com.brasanix.discuz.module.topic.fragment.TopicMomentsFragment;
import com.brasanix.discuz.module.topic.fragment.activity.TopicListActivty;
import com.brasanix.lowest.base.utils.ListUtils;
import com.brasanix.lowest.base.utils.MCResource;

import java.util.List;

/**
 * The launcher: one page per module of the settings file, the page's fragment chosen by the
 * module's type and style.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Each entry's index is its menu item id and its order, and its title sits at the same index
     * in LIST_TITLES.
     */
    private static final String[] LIST_TYPES = {"search", "surround", "favorite", "topic", "reply"};
    private static final String[] LIST_TITLES = {"mc_forum_search_title", "mc_forum_surround_topic",
            "mc_forum_my_favorite", "mc_forum_user_topic", "mc_forum_user_reply_posts"};
    /**
     * Five, the id after the last list item, so ids 0 to 4 index LIST_TYPES and the filter never
     * collides with them.
     */
    private static final int FILTER_ITEM = LIST_TYPES.length;

    private MCResource resource;
    private ViewPager viewPager;
    private List<ConfigModuleModel> moduleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resource = MCResource.getInstance(this);
        moduleList = ((DiscuzApplication) getApplication()).getModuleList();
        viewPager = new ViewPager(this);
        // FragmentPagerAdapter adds pages into the container by this id and puts the id in each
        // page's tag, which currentPage rebuilds.
        viewPager.setId(resource.getViewId("main_pager"));
        setContentView(viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Called only when no page is stored under this position's tag; a page restored
                // from the fragment manager keeps the arguments it first got.
                Fragment fragment = createFragment(moduleList.get(position));
                Bundle args = new Bundle();
                args.putSerializable("moduleModel", moduleList.get(position));
                args.putInt("position", position);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return moduleList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object page = super.instantiateItem(container, position);
                // A portal list scrolls its header only while it is the pager's current page.
                if (page instanceof PortalListFrament) {
                    ((PortalListFrament) page).setViewPager(viewPager);
                }
                return page;
            }

            // The current page is told it is selected, the page left that it is not.
            private Object selectedPage;

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object page) {
                super.setPrimaryItem(container, position, page);
                // setPrimaryItem runs on many layout passes, so comparing with the last page fires
                // onSelected once per change. At first selectedPage is null, so the first page
                // only gets onSelected(true).
                if (page != selectedPage) {
                    if (selectedPage instanceof SubChangeListener) {
                        ((SubChangeListener) selectedPage).onSelected(false);
                    }
                    if (page instanceof SubChangeListener) {
                        ((SubChangeListener) page).onSelected(true);
                    }
                    selectedPage = page;
                }
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // invalidateOptionsMenu makes onPrepareOptionsMenu recheck the filter item for the
                // new module.
                setTitle(moduleList.get(position).getTitle());
                invalidateOptionsMenu();
            }
        });
        // onPageSelected does not fire for the page shown at start, so its title is set here; the
        // empty check keeps get(0) from running on an empty list.
        if (!ListUtils.isEmpty(moduleList)) {
            setTitle(moduleList.get(0).getTitle());
        }
    }

    /**
     * The page of a module: a board ("forum") or a portal module ("news") in the "flat" or "card"
     * style is a topic list; "bigPic", "moments" and "image" have their own lists.
     */
    static Fragment createFragment(ConfigModuleModel module) {
        // Type is tested before style, so "custom" wins over any style, and any type besides
        // "news" and "custom" gets a topic fragment. For example, "forum" with "moments" gives
        // TopicMomentsFragment, while "news" with "card" matches no style and gives
        // PortalListFrament. Comparing from the literal lets a null type or style fall through to
        // the default list.
        boolean news = "news".equals(module.getType());
        if ("custom".equals(module.getType())) {
            return new CustomPageFragment2();
        } else if ("bigPic".equals(module.getStyle())) {
            return news ? new PortalBigPicFragment() : new TopicBigPicFragment();
        } else if ("moments".equals(module.getStyle())) {
            return news ? new PortalMomentsFragment() : new TopicMomentsFragment();
        } else if ("image".equals(module.getStyle())) {
            return news ? new PortalImgListImgFragment() : new TopicListImgFragment();
        }
        return news ? new PortalListFrament() : new TopicListFragment();
    }

    private ConfigModuleModel currentModule() {
        return moduleList.get(viewPager.getCurrentItem());
    }

    private Fragment currentPage() {
        // Rebuilds the tag FragmentPagerAdapter gives its pages, using the default item id, which
        // is the position: pager id 7 at position 2 gives "android:switcher:7:2". Returns null
        // while that page has not been made.
        return getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < LIST_TYPES.length; i++) {
            menu.add(Menu.NONE, i, i, resource.getString(LIST_TITLES[i]));
        }
        menu.add(Menu.NONE, FILTER_ITEM, FILTER_ITEM, resource.getString("mc_forum_filter"));
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The picture wall has no filter.
        menu.findItem(FILTER_ITEM).setVisible(!ListUtils.isEmpty(moduleList)
                && "forum".equals(currentModule().getType()) && !"image".equals(currentModule().getStyle()));
        // The empty check runs first, so currentModule never indexes an empty list.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == FILTER_ITEM) {
            // The board is taken from the page that is current now; the later choice goes to
            // whatever page is current at that time.
            new FilterTask(currentModule().getForumId()).execute();
            return true;
        }
        if (id < 0 || id >= LIST_TYPES.length) {
            return super.onOptionsItemSelected(item);
        }
        // The user's own lists need a signed-in user.
        if (id >= 2 && !LoginHelper.doInterceptor(this, null, null)) {
            // Indexes 2 to 4 go through LoginHelper.doInterceptor; when it returns false, the tap
            // is consumed and no list opens.
            return true;
        }
        // Nearby asks for the device's position first; the list opens whatever the answer.
        if ("surround".equals(LIST_TYPES[id]) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The menu index doubles as the request code: surround is index 1, so its request uses
            // code 1, which onRequestPermissionsResult hands back to openList.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, id);
        } else {
            openList(id);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Grant results are not read; the request code is taken as the LIST_TYPES index.
        openList(requestCode);
    }

    private void openList(int id) {
        Intent intent = new Intent(this, TopicListActivty.class);
        intent.putExtra("topicType", LIST_TYPES[id]);
        intent.putExtra("userId", SharedPreferencesDB.getInstance(this).getUserId());
        startActivity(intent);
    }

    /**
     * Loads the board's topic and sort types and shows them; a choice reloads the page with it.
     */
    private class FilterTask extends AsyncTask<Void, Void, BaseResultModel<List<MCPopupListView.PopupModel>>> {

        private long boardId;

        FilterTask(long boardId) {
            this.boardId = boardId;
        }

        @Override
        protected BaseResultModel<List<MCPopupListView.PopupModel>> doInBackground(Void... params) {
            // Runs on AsyncTask's background thread, off the UI thread.
            return new PostsServiceImpl(MainActivity.this).getBoardFilterList(boardId);
        }

        @Override
        protected void onPostExecute(BaseResultModel<List<MCPopupListView.PopupModel>> result) {
            ToastAlertUtils.toast(MainActivity.this, result);
            // Any user message has already been shown; an ending activity or an empty list stops
            // here.
            if (isFinishing() || ListUtils.isEmpty(result.getData())) {
                return;
            }
            List<MCPopupListView.PopupModel> list = result.getData();
            // The "all" row goes first, so getData must return a list that accepts add; three
            // board filters become four rows.
            list.add(0, new MCPopupListView.PopupModel(0, -1, resource.getString("mc_forum_filter_all")));
            new MCPopupListView(MainActivity.this, list, new MCPopupListView.PopupListDelegate() {
                @Override
                public void onItemClick(MCPopupListView.PopupModel popupModel) {
                    // The page is looked up at tap time, so after a swipe the choice goes to the
                    // new page; pages of other classes, or no page yet made, ignore it.
                    Fragment page = currentPage();
                    if (page instanceof TopicListFragment) {
                        ((TopicListFragment) page).onrefresh(popupModel);
                    } else if (page instanceof TopicBigPicFragment) {
                        ((TopicBigPicFragment) page).onrefresh(popupModel);
                    } else if (page instanceof TopicMomentsFragment) {
                        ((TopicMomentsFragment) page).onrefresh(popupModel);
                    }
                }
            }).showAtLocation(viewPager, Gravity.TOP | Gravity.RIGHT, 0, 0);
        }
    }
}
