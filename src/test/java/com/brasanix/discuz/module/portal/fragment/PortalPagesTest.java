/*
 * Drives MainActivity's portal pages, at pager positions 6 to 11, with Robolectric against the
 * local ForumServer. Helpers find a page's ListView under either of two ids, search a view tree
 * for its first ViewPager or for a TextView with given text, and take the intent the activity
 * started. The tests follow a news list from empty to loaded and paged. They show or hide the
 * carousel by its data and keep the carousel still while its page is not current. They check which
 * screen a tap opens for each item type, along with avatar, share, reply and like actions on the
 * cards and moments pages.
 */
package com.brasanix.discuz.module.portal.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.discuz.TestSupport;
import com.brasanix.discuz.activity.MainActivity;
import com.brasanix.discuz.activity.WebViewFragmentActivity;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.module.article.fragment.activity.ArticleDetailActivity;
import com.brasanix.discuz.module.person.activity.UserHomeActivity;
import com.brasanix.discuz.module.portal.fragment.adapter.holder.PortalListAdapterHolder;
import com.brasanix.discuz.module.publish.fragment.activity.ReplyTopicActivity;
import com.brasanix.discuz.module.topic.detail.fragment.activity.TopicDetailActivity;
import com.brasanix.discuz.module.topic.fragment.BigPicAndMomentsPagesTest;
import com.brasanix.discuz.module.topic.fragment.TopicListFragmentTest;
import com.brasanix.discuz.module.topic.fragment.adapter.holder.BaseBigPicFragmentAdapterHolder;
import com.brasanix.discuz.module.topic.fragment.adapter.holder.BaseMomentsFragmentAdapterHolder;
import com.brasanix.discuz.stub.ForumServer;
import com.brasanix.lowest.base.utils.DateUtil;
import com.brasanix.lowest.base.utils.MCResource;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The portal (news) pages of MainActivity, against the forum server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalPagesTest {

    /**
     * Pager positions of the portal pages in main_pager.
     */
    private static final int HEADLINES = 6, STORIES = 7, WALL = 8, CARDS = 9, MOMENTS = 10, EVENTS = 11;

    /**
     * Rebuilt for each test; one test swaps in a fresh activity after stopping the server.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.startServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment page(int position) {
        return TestSupport.page(activity, position);
    }

    private ListView list(Fragment page) {
        View view = page.getView();
        // Pages use one of two list ids: mc_forum_lv is tried first, topic_list otherwise.
        ListView list = (ListView) view.findViewById(MCResource.getInstance(activity).getViewId("mc_forum_lv"));
        return list != null ? list : (ListView) view.findViewById(MCResource.getInstance(activity).getViewId("topic_list"));
    }

    /** The list of the page, once it shows the item. */
    private ListView list(Fragment page, String title) {
        ListView list = list(page);
        // TopicListFragmentTest waits until a row with this title shows.
        TopicListFragmentTest.waitForRow(list, title);
        return list;
    }

    private static ViewPager carousel(View view) {
        // Depth first: returns the first ViewPager found in child order, or null if there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = ((ViewGroup) view).getChildAt(i) instanceof ViewPager ? ((ViewGroup) view).getChildAt(i)
                    : carousel(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return (ViewPager) found;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // Walks the whole tree and needs the full text to match exactly.
        boolean found = view instanceof TextView && ((TextView) view).getText().toString().equals(text);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found |= shows(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Takes the next started intent and fails if it targets another class.
     */
    private Intent started(Class<?> target) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void newsListLoadsLocalThenNetworkShowsRowsAndCarouselAndPages() throws Exception {
        final ListView first = list(page(HEADLINES));
        // No local copy yet: the footer tells there is nothing until the network answers.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(first, "No topics yet");
            }
        });
        final ListView list = list(page(HEADLINES), "City library");
        PortalListAdapterHolder library = (PortalListAdapterHolder) TopicListFragmentTest.row(list, "City library").getTag();
        // The first row's texts joined by " | ": title, summary, date formatted by DateUtil, then
        // two counts.
        assertEquals("City library opens a new reading room | Two hundred seats, long opening hours and a quiet floor "
                        + "for study. | " + DateUtil.getFormatTimeByWord(MCResource.getInstance(activity), 1734950000000L,
                        "yyyy-MM-dd") + " | 320 | 5", TestSupport.rowTexts(list).get(0));
        // A row with a picture shows its preview; the Subway row has none, so its preview is gone.
        assertEquals(View.VISIBLE, library.getPreviewImage().getVisibility());
        PortalListAdapterHolder subway = (PortalListAdapterHolder) TopicListFragmentTest.row(list, "Subway").getTag();
        assertEquals(View.GONE, subway.getPreviewImage().getVisibility());
        ViewPager carousel = carousel(list);
        assertEquals(View.VISIBLE, carousel.getVisibility());
        // Three recommendations give the carousel three pages.
        assertEquals(3, carousel.getAdapter().getCount());
        assertTrue(shows(carousel.getChildAt(0), "Photo contest: autumn colours"));

        // Page 2 adds what page 1 had not; the next page drops the items of the one before.
        TopicListFragmentTest.scrollToRow(list, "Spring festival");
        // Scrolling to Spring festival brings in page two: 22 rows.
        TopicListFragmentTest.waitForCount(list, 22);
        List<TopicModel> next = new ArrayList<TopicModel>();
        next.add(new TopicModel(new JSONObject("{\"topicId\": 16}")));
        next.add(new TopicModel(new JSONObject("{\"topicId\": 20}")));
        // Topic 16 is already in the list and is dropped; 20 is new and kept, so one item remains.
        List<TopicModel> kept = ((PortalListFrament) page(HEADLINES)).getTopicList(next);
        assertEquals(1, kept.size());
        assertEquals(20, kept.get(0).getTopicId());

        // A pull refreshes only from the top, so the list first goes back to row 0.
        list.setSelection(0);
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getFirstVisiblePosition() == 0;
            }
        });
        TestSupport.pullDown(list);
        // The refresh keeps only the first page: 22 rows back to 20.
        TopicListFragmentTest.waitForCount(list, 20);

        // With the server gone, a new start shows the copy the network answer left.
        ForumServer.stop();
        // With no server, the new activity can only show the saved copy, which includes Meet the
        // hiking club.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list(page(HEADLINES), "Meet the hiking club");
    }

    @Test
    public void carouselHidesWithoutRecommendationsAndPlaceholderShowsOnlyThem() {
        ListView stories = list(page(STORIES), "Sunset over the lake");
        // Stories has no recommendations, so its carousel is gone; its list also has no dividers.
        assertEquals(View.GONE, carousel(stories).getVisibility());
        assertEquals(0, stories.getDividerHeight());
        final ListView events = list(page(EVENTS));
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Events shows a two-page carousel and no list items.
                return carousel(events).getVisibility() == View.VISIBLE && carousel(events).getAdapter().getCount() == 2;
            }
        });
        assertEquals(0, TopicListFragmentTest.itemCount(events));
    }

    @Test
    public void carouselScrollsOnlyWhileItsPageIsCurrent() {
        // The page beside the current one is built and loaded, but its carousel stays.
        page(HEADLINES - 1);
        // pageFragment leaves the current item as it is, so HEADLINES stays beside the current
        // page.
        ViewPager carousel = carousel(list(TestSupport.pageFragment(activity, HEADLINES), "City library"));
        idle(10);
        // Ten seconds on the looper's clock and the carousel has not moved.
        assertEquals(0, carousel.getCurrentItem());
        page(HEADLINES);
        idle(5);
        // Once its page is current, five seconds move it one page.
        assertEquals(1, carousel.getCurrentItem());
        page(STORIES);
        idle(10);
        // With another page current it stays on page 1 for ten more seconds.
        assertEquals(1, carousel.getCurrentItem());
    }

    /** Taps the item's row, card or moment. */
    private static void tap(ListView list, String title) {
        Object tag = TopicListFragmentTest.row(list, title).getTag();
        // Cards and moments take the tap on their holder's layout; other rows take it on the row
        // itself.
        if (tag instanceof BaseBigPicFragmentAdapterHolder) {
            ((BaseBigPicFragmentAdapterHolder) tag).getLayout().performClick();
        } else if (tag instanceof BaseMomentsFragmentAdapterHolder) {
            ((BaseMomentsFragmentAdapterHolder) tag).getLayout().performClick();
        } else {
            TopicListFragmentTest.row(list, title).performClick();
        }
    }

    @Test
    public void tapsOpenTopicArticleOrLinkBySourceTypeAndRedirect() {
        // The same items are tapped on three pages; styles holds the style extra each page gives
        // topic detail.
        int[] pages = {HEADLINES, CARDS, MOMENTS};
        String[] styles = {"flat", "noTitle", "noTitle"};
        for (int i = 0; i < pages.length; i++) {
            // Waits until Weekend weather shows before tapping.
            ListView list = list(page(pages[i]), "Weekend weather");
            tap(list, "Weekend hiking");
            Intent topic = started(TopicDetailActivity.class);
            // A topic item opens topic 3 with its page's style.
            assertEquals(3L, topic.getLongExtra("topicId", 0));
            assertEquals(styles[i], topic.getStringExtra("style"));
            tap(list, "City library");
            // An article item opens its aid, 101.
            assertEquals(101L, started(ArticleDetailActivity.class).getLongExtra("aid", 0));
            tap(list, "Subway");
            assertEquals("http://www.example.com/subway/line19", started(WebViewFragmentActivity.class).getStringExtra("webViewUrl"));
            tap(list, "Weekend weather");
            // A link that has a scheme keeps it, https here.
            assertEquals("https://weather.example.org/beijing", started(WebViewFragmentActivity.class).getStringExtra("webViewUrl"));
        }
        // The first carousel page opens its article; building that activity from the intent loads
        // it from the server.
        carousel(list(page(HEADLINES), "City library")).getChildAt(0).performClick();
        final Activity article = Robolectric.buildActivity(ArticleDetailActivity.class,
                started(ArticleDetailActivity.class)).setup().get();
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Photo contest: autumn colours".equals(article.getTitle().toString());
            }
        });
        // Author, two spaces and the time, then two newlines and the body.
        assertTrue(shows(article.findViewById(android.R.id.content), "Lily Chen  " + DateUtil.getFormatTimeByWord(
                MCResource.getInstance(activity), 1734960000000L, "yyyy-MM-dd HH:mm") + "\n\nMembers may send up to "
                + "three pictures taken this autumn. The best ten are shown on the front page."));
    }

    @Test
    public void momentsRowsShowThePlaceOfTheTopicTheyAreReusedFor() {
        ListView list = list(page(MOMENTS), "City library");
        View row = TopicListFragmentTest.row(list, "City library");
        BaseMomentsFragmentAdapterHolder holder = (BaseMomentsFragmentAdapterHolder) row.getTag();
        // City library has no place, so its location text is gone.
        assertEquals(View.GONE, holder.getLocationText().getVisibility());
        TopicListFragmentTest.scrollToRow(list, "noodle");
        // Binds City library's row view to the noodle item through the adapter, as a list does
        // when it reuses a view; the same holder then shows that item's place.
        BigPicAndMomentsPagesTest.adapter(list).getView(BigPicAndMomentsPagesTest.position(list, "noodle"), row, list);
        assertEquals(View.VISIBLE, holder.getLocationText().getVisibility());
        assertEquals("Wangfujing, Beijing", holder.getLocationText().getText().toString());
    }

    @Test
    public void wallCardsAndMomentsShowTheModulesItemsAndTheirActionsWork() {
        final BaseImgListFragment wall = (BaseImgListFragment) page(WALL);
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ten items once its load ends; the second is Meet the hiking club.
                return wall.fallList.size() == 10;
            }
        });
        assertEquals("Meet the hiking club", wall.fallList.get(1).getTitle());

        // Signed in before the cards page is built, so the like below goes to the server.
        TestSupport.signIn(TestSupport.TOM);
        BaseBigPicFragmentAdapterHolder card = (BaseBigPicFragmentAdapterHolder) TopicListFragmentTest.row(
                list(page(CARDS), "City library"), "Weekend hiking").getTag();
        card.getUserIcon().performClick();
        // The avatar opens user 1's home.
        assertEquals(1L, started(UserHomeActivity.class).getLongExtra("userId", 0));
        card.getShareLayout().performClick();
        // Share starts a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        card.getPraiseLayout().performClick();
        BaseMomentsFragmentAdapterHolder moment = (BaseMomentsFragmentAdapterHolder) TopicListFragmentTest.row(
                list(page(MOMENTS), "City library"), "Sunset over the lake").getTag();
        // Sunset over the lake's moments view holds three children.
        assertEquals(3, moment.getMomentsView().getChildCount());
        moment.getReplyBtn().performClick();
        // Reply opens ReplyTopicActivity for topic 19.
        assertEquals(19L, started(ReplyTopicActivity.class).getLongExtra("topicId", 0));
        moment.getPraiseBtn().performClick();
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both likes reach the server: the card's for topic 3 and the moment's for topic
                // 19.
                return BigPicAndMomentsPagesTest.serverPraise(1, 3) == 9 && BigPicAndMomentsPagesTest.serverPraise(2, 19) == 10;
            }
        });
    }
}
