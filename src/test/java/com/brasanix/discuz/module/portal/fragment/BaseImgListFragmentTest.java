/*
 * Tests MainActivity's picture walls with Robolectric against the local ForumServer. These are the
 * TopicListImgFragment at pager position 4 and the BaseImgListFragment at position 8. Tiles are
 * read from pullRefreshView: its first child's second child holds the columns, and each column
 * holds tile views tagged with Holders. The tests compare fallList, the fragment's items, with the
 * tiles drawn. They also tap, page, refresh and like tiles, draw extra items through
 * onDrawWaterFall, and check the intents that taps start.
 */
package com.brasanix.discuz.module.portal.fragment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brasanix.discuz.TestSupport;
import com.brasanix.discuz.activity.MainActivity;
import com.brasanix.discuz.activity.WebViewFragmentActivity;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.module.article.fragment.activity.ArticleDetailActivity;
import com.brasanix.discuz.module.topic.detail.fragment.activity.TopicDetailActivity;
import com.brasanix.discuz.module.topic.fragment.BigPicAndMomentsPagesTest;
import com.brasanix.discuz.module.topic.fragment.TopicListImgFragment;
import com.brasanix.discuz.stub.ForumServer;
import com.brasanix.lowest.base.utils.DateUtil;
import com.brasanix.lowest.base.utils.MCResource;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The picture wall pages of MainActivity (TopicListImgFragment and the portal's Story wall on this
 * class), against the forum server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseImgListFragmentTest {

    /**
     * A new MainActivity is set up for each test after the server starts.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.startServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The wall page, shown; its first load is still to come. */
    private TopicListImgFragment wall() {
        // Position 4 of main_pager; the cast fails if another fragment sits there.
        return (TopicListImgFragment) TestSupport.page(activity, 4);
    }

    /** The tiles, column after column. */
    private static List<View> tiles(BaseImgListFragment fragment) {
        ViewGroup columns = (ViewGroup) ((ViewGroup) fragment.pullRefreshView.getChildAt(0)).getChildAt(1);
        List<View> tiles = new ArrayList<View>();
        for (int i = 0; i < columns.getChildCount(); i++) {
            ViewGroup column = (ViewGroup) columns.getChildAt(i);
            // waitUntil catches only Exception, so this AssertionError ends the wait at once if a
            // column is empty.
            assertTrue(column.getChildCount() > 0);
            for (int j = 0; j < column.getChildCount(); j++) {
                tiles.add(column.getChildAt(j));
            }
        }
        return tiles;
    }

    private static void waitForTiles(final BaseImgListFragment fragment, final int count) {
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // fallList counts the items and tiles counts what was drawn, so the wait ends only
                // once both match.
                return fragment.fallList.size() == count && tiles(fragment).size() == count;
            }
        });
    }

    private static BaseImgListFragment.Holder tile(BaseImgListFragment fragment, String title) {
        for (View tile : tiles(fragment)) {
            // Matches the full title; the first match wins, and no match throws with the title as
            // its message.
            if (((BaseImgListFragment.Holder) tile.getTag()).titleTextView.getText().toString().equals(title)) {
                return (BaseImgListFragment.Holder) tile.getTag();
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void wallShowsTilesPagesRefreshesAndOpensTopics() {
        final TopicListImgFragment fragment = wall();
        // Set before the first load runs, so page one holds 5 items.
        fragment.pageSize = 5;
        waitForTiles(fragment, 5);
        final BaseImgListFragment.Holder sunset = tile(fragment, "Sunset over the lake");
        // The expected time is formatted with DateUtil from the item's timestamp, so no fixed
        // string rests on the machine's zone.
        assertEquals(DateUtil.getFormatTimeExceptHourAndSecond(1734985600000L), sunset.timeText.getText().toString());
        assertEquals("4", sunset.commentText.getText().toString());
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the picture and the avatar must have loaded from the server.
                return sunset.imageView.getDrawable() != null && sunset.iconImg.getDrawable() != null;
            }
        });

        // Once the moments page beside has had its network load, a failed load-more of the wall
        // leaves the footer able to ask for that page again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Page 3 is built beside the wall; a height of 0 for its topic_list refresh header shows
        // that its load has ended.
        final ListView beside = (ListView) TestSupport.pageFragment(activity, 3).getView()
                .findViewById(MCResource.getInstance(activity).getViewId("topic_list"));
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.refreshHeaderHeight(beside) == 0;
            }
        });
        // From here a load-more fails: scrolling to the bottom is repeated until the
        // unreachable-server toast shows.
        ForumServer.stop();
        // Clears earlier toasts so showedToast sees only the one from the failed load.
        ShadowToast.reset();
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                fragment.pullRefreshView.fullScroll(View.FOCUS_DOWN);
                return ShadowToast.showedToast("The server can't be reached");
            }
        });
        // With the server back, the same footer loads page two: 3 more items, 8 in all with a page
        // size of 5.
        TestSupport.startServer();
        // The footer in view loads the next page onto the wall.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                fragment.pullRefreshView.fullScroll(View.FOCUS_DOWN);
                return fragment.fallList.size() == 8;
            }
        });
        waitForTiles(fragment, 8);
        ((View) tile(fragment, "Lens cleaning tutorial").imageView.getParent()).performClick();
        // The tap on the picture's parent opens topic 23 in the image style.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(23L, detail.getLongExtra("topicId", 0));
        assertEquals("image", detail.getStringExtra("style"));

        // Back at the top so the pull-down starts a refresh, which replaces the 8 items with a
        // first page of 5.
        fragment.pullRefreshView.scrollTo(0, 0);
        TestSupport.pullDown(fragment.pullRefreshView);
        waitForTiles(fragment, 5);

        // Signed out, the like stops at the hint; signed in, the server counts it.
        tile(fragment, "Sunset over the lake").supportImg.performClick();
        // No user is signed in yet in this test, so the like stops at the hint.
        assertEquals("Please sign in first", ShadowToast.getTextOfLatestToast());
        TestSupport.signIn(TestSupport.TOM);
        tile(fragment, "Sunset over the lake").supportImg.performClick();
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the count the server returns for (2, 19) reaches 10.
                return BigPicAndMomentsPagesTest.serverPraise(2, 19) == 10;
            }
        });
    }

    @Test
    public void appendedTilesFollowTheShownOnesAndRedrawnTilesStartAgain() throws Exception {
        TopicListImgFragment fragment = wall();
        // pageSize is left as it is, and the first load gives 8 tiles.
        waitForTiles(fragment, 8);
        List<TopicModel> more = Arrays.asList(new TopicModel(new JSONObject("{\"title\": \"Many\", \"replies\": 1000}")),
                new TopicModel(new JSONObject("{\"title\": \"Some\", \"replies\": 999}")));
        // Added to fallList first, then drawn by onDrawWaterFall with argument 1, which appends
        // after the 8 tiles already shown.
        fragment.fallList.addAll(more);
        fragment.pullRefreshView.onDrawWaterFall(more, 1);
        assertEquals(10, tiles(fragment).size());
        // Appended items take positions after the shown ones: 8 and 9.
        assertEquals(8, more.get(0).getPosition());
        assertEquals(9, more.get(1).getPosition());
        // A reply count over 999 shows as "999+", while 999 itself shows unchanged.
        assertEquals("999+", tile(fragment, "Many").commentText.getText().toString());
        assertEquals("999", tile(fragment, "Some").commentText.getText().toString());

        fragment.fallList.clear();
        fragment.fallList.addAll(more);
        // With argument 0 the wall is redrawn from the start: only these two tiles remain, and
        // their positions restart at 0.
        fragment.pullRefreshView.onDrawWaterFall(fragment.fallList, 0);
        assertEquals(2, tiles(fragment).size());
        assertEquals(0, more.get(0).getPosition());
        assertEquals(1, more.get(1).getPosition());
    }

    @Test
    public void storyWallArticleTilesOpenTheArticleOrItsLink() {
        // Position 8 is a BaseImgListFragment of portal items; its load gives 10.
        BaseImgListFragment fragment = (BaseImgListFragment) TestSupport.page(activity, 8);
        waitForTiles(fragment, 10);
        ((View) tile(fragment, "Meet the hiking club").imageView.getParent()).performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        // An article tile opens ArticleDetailActivity with its aid, 105 here.
        assertEquals(105L, article.getLongExtra("aid", 0));

        // The Headlines module's article 103 carries a link without a scheme.
        List<TopicModel> linked = new ArrayList<TopicModel>();
        // Fetches portal module "1", page 1 with 30 items, keeps only the titled item and appends
        // it to the wall as above.
        for (TopicModel model : fragment.postsService.getPortalList(1, 30, "1", false, 0).getData()) {
            if (model.getTitle().equals("Subway line 19 timetable")) {
                linked.add(model);
            }
        }
        fragment.fallList.addAll(linked);
        fragment.pullRefreshView.onDrawWaterFall(linked, 1);
        ((View) tile(fragment, "Subway line 19 timetable").imageView.getParent()).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewFragmentActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.example.com/subway/line19", web.getStringExtra("webViewUrl"));
    }
}
