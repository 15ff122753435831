/*
 * Builds a fixed-height ViewPager as a list header and fills it with one picture-and-title page
 * per topic. initView must run before setData and the auto-scroll calls, since it creates the
 * pager they use; attachListView lets a drag on the carousel keep the list from taking the touch.
 * Each page's click is routed through a row of PortalTopicListAdapter built over the same items,
 * and a self-reposting Runnable on a Handler turns the pages until stopAutoScroll removes it.
 */
package com.brasanix.discuz.base.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.module.portal.fragment.adapter.PortalTopicListAdapter;
import com.brasanix.lowest.android.ui.widget.PullToRefreshListView;
import com.brasanix.lowest.base.utils.AsyncTaskLoaderImage;
import com.brasanix.lowest.base.utils.PhoneUtil;
import com.brasanix.lowest.base.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The header carousel of a portal list: a page with picture and title for each recommended item;
 * a tap opens the item as its list row would. Auto-scroll shows the next page every few seconds.
 */
public class MCHeaderPagerHelper {

    /**
     * Milliseconds between automatic page turns: 4000 ms, four seconds.
     */
    private static final long SCROLL_INTERVAL = 4000L;

    /** The position of the list's page in the parent pager. */
    public int parentPosition;

    private Activity activity;
    private ViewPager viewPager;
    private PullToRefreshListView listView;
    /**
     * A Handler made with no argument posts to the looper of the thread that builds the helper, so
     * the page turns run there; as they touch views, that has to be the main thread.
     */
    private Handler handler = new Handler();

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // With no adapter yet the count is 0 and no page is turned.
            int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
            if (count > 1) {
                // The modulo wraps from the last page to the first: with 3 pages and page 2 shown,
                // (2 + 1) % 3 = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            }
            // The task posts itself again whatever the count, so the loop keeps running, also with
            // 0 or 1 page, until stopAutoScroll removes it.
            handler.postDelayed(this, SCROLL_INTERVAL);
        }
    };

    public MCHeaderPagerHelper(Activity activity) {
        this.activity = activity;
    }

    public View initView(Activity activity, String style) {
        viewPager = new ViewPager(activity);
        // The carousel is 180 dp high, turned into pixels for this screen.
        viewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                PhoneUtil.dip2px(activity, 180)));
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // A swipe begun on the carousel is not taken over by the list as a scroll or a pull.
                if (state == ViewPager.SCROLL_STATE_DRAGGING && listView != null) {
                    listView.requestDisallowInterceptTouchEvent(true);
                }
            }
        });
        return viewPager;
    }

    /**
     * Optional; without a list, drags on the carousel are left to the normal touch handling.
     */
    public void attachListView(PullToRefreshListView listView) {
        this.listView = listView;
    }

    /** Shows the items (none for null) from the first page on. */
    public void setData(List<TopicModel> list, String style) {
        // A null list becomes empty, so getCount gives 0 and no page is built.
        final List<TopicModel> items = list == null ? new ArrayList<TopicModel>() : list;
        // The list's own row does the opening, so a page opens what its row would.
        final PortalTopicListAdapter rows = new PortalTopicListAdapter(activity, items, style);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so a plain identity
                // check matches page and key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View page = createPage(items.get(position));
                page.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fresh row for the same position is built and clicked; since rows
                        // shares items with the pager, page n opens item n, and a row with no
                        // click listener makes the tap do nothing.
                        rows.getView(position, null, viewPager).performClick();
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The key is the page view, so it is removed directly; the pager builds it again
                // through instantiateItem when it comes back in range.
                container.removeView((View) object);
            }
        });
    }

    private View createPage(TopicModel item) {
        FrameLayout page = new FrameLayout(activity);
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(Color.LTGRAY);
        page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // With no picture path the image stays empty on its light gray background.
        if (!StringUtil.isEmpty(item.getPicPath())) {
            AsyncTaskLoaderImage.getInstance(activity).display(image,
                    AsyncTaskLoaderImage.formatUrl(item.getPicPath(), "brasanixBigPreview"), 0);
        }
        TextView title = new TextView(activity);
        int padding = PhoneUtil.dip2px(activity, 8);
        title.setPadding(padding, padding, padding, padding);
        title.setSingleLine(true);
        title.setTextColor(Color.WHITE);
        // 0x99000000 is black with alpha 0x99 (153 of 255), a dark band that keeps the white title
        // readable over the picture.
        title.setBackgroundColor(0x99000000);
        title.setText(item.getTitle());
        page.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return page;
    }

    public void startAutoScroll() {
        // Removing first means repeated starts never queue two loops, which would turn pages twice
        // as often; the first turn comes one interval after the call.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, SCROLL_INTERVAL);
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(scrollTask);
    }
}
