/*
 * Drives the big-picture card page and the moments page of MainActivity's pager against the server
 * started in setUp. It checks what each row shows, where taps lead, how praise counts change and
 * are capped, and what signed-out taps do. Helpers find a page's list once a title has appeared
 * and unwrap the adapter behind the list's header adapter. They also map titles to adapter
 * positions and to row holders; adapter, position and serverPraise are public and reused by other
 * test classes. Rows come from TopicListFragmentTest.row, which builds a fresh view each time, so
 * every holder read reflects the model as it is then.
 */
package com.brasanix.discuz.module.topic.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.discuz.TestSupport;
import com.brasanix.discuz.activity.MainActivity;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.android.service.impl.PostsServiceImpl;
import com.brasanix.discuz.module.person.activity.UserHomeActivity;
import com.brasanix.discuz.module.publish.fragment.activity.ReplyTopicActivity;
import com.brasanix.discuz.module.topic.detail.fragment.activity.TopicDetailActivity;
import com.brasanix.discuz.module.topic.fragment.adapter.holder.BaseBigPicFragmentAdapterHolder;
import com.brasanix.discuz.module.topic.fragment.adapter.holder.BaseMomentsFragmentAdapterHolder;
import com.brasanix.discuz.module.topic.fragment.adapter.holder.TopicList1FragmentAdapterHolder;
import com.brasanix.lowest.base.utils.DateUtil;
import com.brasanix.lowest.base.utils.MCResource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The big-picture (TopicBigPicFragment) and moments (TopicMomentsFragment) board pages of
 * MainActivity, against the forum server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BigPicAndMomentsPagesTest {

    /**
     * Pager positions handed to TestSupport.page; 0 and 1 are the flat and card pages used by
     * TopicListFragmentTest.
     */
    private static final int BIG_PIC = 2, MOMENTS = 3;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Every test gets a running server and a MainActivity taken through setup. Tests that need a
     * session sign in afterwards, before touching the pages.
     */
    @Before
    public void setUp() {
        TestSupport.startServer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** The list of the page at the position, once it shows the topic. */
    private ListView pageList(int position, String title) {
        // The list is found by resource name through MCResource inside the page fragment's view.
        // waitForRow then blocks until the title is both in the adapter and on screen.
        ListView list = (ListView) TestSupport.page(activity, position).getView()
                .findViewById(MCResource.getInstance(activity).getViewId("topic_list"));
        TopicListFragmentTest.waitForRow(list, title);
        return list;
    }

    /** The praise count of the board's topic on the server. */
    public static int serverPraise(long boardId, long topicId) {
        // The board's topics are read through getTopicListByLocal and scanned for the id,
        // returning its getRecommendAdd value. A missing topic fails the test with an
        // AssertionError carrying the id.
        for (TopicModel topic : new PostsServiceImpl(RuntimeEnvironment.getApplication())
                .getTopicListByLocal(boardId, 1, 20, "all", "", 0, false, 0).getData()) {
            if (topic.getTopicId() == topicId) {
                return topic.getRecommendAdd();
            }
        }
        throw new AssertionError(topicId);
    }

    /**
     * Exact text match, used for counts that change only once the server has answered.
     */
    private static void waitForText(final TextView view, final String text) {
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    /**
     * Takes the next intent started by the activity and checks its target class. If the click
     * started nothing, the intent is null and the test fails here.
     */
    private Intent nextStarted(Class<?> target) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The list's adapter is a HeaderViewListAdapter because of its header and footer views.
     * Positions given to the wrapped adapter therefore skip those views, while setSelection on the
     * list must add them back.
     */
    public static ListAdapter adapter(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    public static int position(ListView list, String title) {
        // The loop has no end condition, so callers pass only titles already in the adapter. A
        // missing title ends in whatever getItem throws past the last item.
        for (int i = 0; ; i++) {
            if (((TopicModel) adapter(list).getItem(i)).getTitle().contains(title)) {
                return i;
            }
        }
    }

    /**
     * Both holder helpers cast the tag of a newly built row, so they fit only topic rows of that
     * page. Announcement rows carry a TopicList1FragmentAdapterHolder instead, as the recycling
     * test checks.
     */
    private static BaseBigPicFragmentAdapterHolder card(ListView list, String title) {
        return (BaseBigPicFragmentAdapterHolder) TopicListFragmentTest.row(list, title).getTag();
    }

    private static BaseMomentsFragmentAdapterHolder moment(ListView list, String title) {
        return (BaseMomentsFragmentAdapterHolder) TopicListFragmentTest.row(list, title).getTag();
    }

    /** Paging to the end, a pull by hand back to page 1, then a filter from the menu. */
    private void pageRefreshAndFilter(ListView list) {
        // Scrolling to the last topic loads later pages until 17 topics are held. The pull by hand
        // then reloads page 1 alone, leaving 11, and filter choice 1 cuts that to 6, without
        // Welcome.
        TopicListFragmentTest.scrollToRow(list, "Spring festival");
        assertEquals(17, TopicListFragmentTest.itemCount(list));
        list.setSelection(0);
        TopicListFragmentTest.waitForRow(list, "Welcome");
        TestSupport.pullDown(list);
        TopicListFragmentTest.waitForCount(list, 11);
        TopicListFragmentTest.showFilter(activity).performItemClick(null, 1, 1);
        TopicListFragmentTest.waitForCount(list, 6);
        assertNull(TopicListFragmentTest.row(list, "Welcome"));
    }

    @Test
    public void cardsShowTheirTopicsPageRefreshAndFilter() {
        ListView list = pageList(BIG_PIC, "Weekend hiking");
        // Row 0 is the announcement, which comes before the topics on both pages.
        assertTrue(TestSupport.rowTexts(list).get(0).startsWith("[Notice] Monthly meetup"));
        final BaseBigPicFragmentAdapterHolder hiking = card(list, "Weekend hiking");
        // The card reads user name, gender, content summary, then replies 3 before praises 8; the
        // moments row further down puts praises first.
        assertEquals("Tom Baker | Male | We walked the Great Wall at Mutianyu last Saturday. | 3 | 8",
                hiking.getUserNameText().getText() + " | " + hiking.getGenderText().getText() + " | "
                        + hiking.getContentText().getText() + " | " + hiking.getReplyText().getText() + " | "
                        + hiking.getPraiseText().getText());
        // Male gender text takes the mc_forum_user_boy_color colour from the resources.
        assertEquals(activity.getResources().getColor(MCResource.getInstance(activity).getColorId("mc_forum_user_boy_color")),
                hiking.getGenderText().getCurrentTextColor());
        // The time text is compared with DateUtil's own output for the same timestamp and pattern,
        // so the test does not pin the wording itself.
        assertEquals(DateUtil.getFormatTimeByWord(MCResource.getInstance(activity), 1734992800000L, "yyyy-MM-dd HH:mm"),
                hiking.getTimeText().getText().toString());
        // The content picture and the avatar arrive after the row is built, so their drawables are
        // waited for rather than checked at once.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hiking.getContentImg().getDrawable() != null && hiking.getUserIcon().getDrawable() != null;
            }
        });
        BaseBigPicFragmentAdapterHolder welcome = card(list, "Welcome");
        assertEquals("Female", welcome.getGenderText().getText().toString());
        // A card with no picture hides the content image with GONE, so it takes no space.
        assertEquals(View.GONE, welcome.getContentImg().getVisibility());
        pageRefreshAndFilter(list);
    }

    @Test
    public void signedInCardActionsOpenPraiseAndShare() {
        TestSupport.signIn(TestSupport.TOM);
        BaseBigPicFragmentAdapterHolder hiking = card(pageList(BIG_PIC, "Weekend hiking"), "Weekend hiking");
        // A tap on the card opens topic 3 in the noTitle style, a tap on the avatar opens user 1's
        // home, and a tap on the reply area opens the detail screen with topicDetailRequestEdit
        // set.
        hiking.getLayout().performClick();
        Intent detail = nextStarted(TopicDetailActivity.class);
        assertEquals(3L, detail.getLongExtra("topicId", 0));
        assertEquals("noTitle", detail.getStringExtra("style"));
        hiking.getUserIcon().performClick();
        assertEquals(1L, nextStarted(UserHomeActivity.class).getLongExtra("userId", 0));
        hiking.getReplyLayout().performClick();
        assertTrue(nextStarted(TopicDetailActivity.class).getBooleanExtra("topicDetailRequestEdit", false));
        // Share starts a chooser whose wrapped intent's EXTRA_TEXT is the content summary followed
        // by the topic's address on the server.
        hiking.getShareLayout().performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("We walked the Great Wall at Mutianyu last Saturday. http://localhost:18765/forum/topic/3",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // The praise button animates straight away, but the count moves from 8 to 9 only once the
        // server has answered, which serverPraise then confirms.
        hiking.getPraiseLayout().performClick();
        assertTrue(hiking.getPraiseBtn().getAnimation() != null);
        waitForText(hiking.getPraiseText(), "9");
        assertEquals(9, serverPraise(1, 3));
    }

    @Test
    public void momentsShowPicturesAndPlacesPageAndOpenTheirScreens() throws Exception {
        TestSupport.signIn(TestSupport.TOM);
        final ListView list = pageList(MOMENTS, "Weekend hiking");
        assertTrue(TestSupport.rowTexts(list).get(0).startsWith("[Notice] Monthly meetup"));
        View row = TopicListFragmentTest.row(list, "Weekend hiking");
        final BaseMomentsFragmentAdapterHolder hiking = (BaseMomentsFragmentAdapterHolder) row.getTag();
        assertEquals("Tom Baker | Male | We walked the Great Wall at Mutianyu last Saturday. | 8 | 3",
                hiking.getNameText().getText() + " | " + hiking.getGenderText().getText() + " | "
                        + hiking.getContentText().getText() + " | " + hiking.getPraiseText().getText() + " | "
                        + hiking.getReplyText().getText());
        // This topic has no place, so the location text is GONE. Its two pictures give the moments
        // view two children and a positive height.
        assertEquals(View.GONE, hiking.getLocationText().getVisibility());
        assertEquals(2, hiking.getMomentsView().getChildCount());
        assertTrue(hiking.getMomentsView().getLayoutParams().height > 0);
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) hiking.getMomentsView().getChildAt(1)).getDrawable() != null;
            }
        });
        // Stop lets the pictures of the rows shown go, resume shows them again.
        list.setSelection(list.getHeaderViewsCount() + position(list, "Weekend hiking"));
        // setSelection takes a list position, so the header count is added to the adapter
        // position. The wait lasts until the first visible row shows two pictures.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((BaseMomentsFragmentAdapterHolder) list.getChildAt(0).getTag()).getMomentsView().getChildCount() == 2;
            }
        });
        final ImageView shown = (ImageView) ((BaseMomentsFragmentAdapterHolder) list.getChildAt(0).getTag())
                .getMomentsView().getChildAt(1);
        // The bitmap is checked as well as the drawable, so a view that keeps its drawable after
        // the bitmap is let go counts as not drawn.
        Callable<Boolean> drawn = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.getDrawable() != null && ((BitmapDrawable) shown.getDrawable()).getBitmap() != null;
            }
        };
        TestSupport.waitUntil(drawn);
        // The controller is taken through pause then stop, and later start then resume, in the
        // order the activity lifecycle needs.
        controller.pause().stop();
        assertFalse(drawn.call());
        controller.start().resume();
        TestSupport.waitUntil(drawn);
        // The row recycled for a topic without pictures but with a place.
        assertSame(row, adapter(list).getView(position(list, "noodle"), row, list));
        assertEquals(View.GONE, hiking.getMomentsView().getVisibility());
        assertEquals(0, hiking.getMomentsView().getChildCount());
        assertEquals(0, hiking.getMomentsView().getLayoutParams().height);
        assertEquals("Wangfujing, Beijing", hiking.getLocationText().getText().toString());
        assertEquals(View.VISIBLE, hiking.getLocationText().getVisibility());

        BaseMomentsFragmentAdapterHolder rules = moment(list, "Forum rules");
        rules.getLayout().performClick();
        // For Forum rules, the row tap opens the noTitle detail and the avatar opens user 1. The
        // reply button opens ReplyTopicActivity with topic 1 and its board name. isQuite must be
        // false; true is passed as the default, so a missing extra would fail.
        assertEquals("noTitle", nextStarted(TopicDetailActivity.class).getStringExtra("style"));
        rules.getIconImg().performClick();
        assertEquals(1L, nextStarted(UserHomeActivity.class).getLongExtra("userId", 0));
        rules.getReplyBtn().performClick();
        Intent reply = nextStarted(ReplyTopicActivity.class);
        assertEquals(1L, reply.getLongExtra("topicId", 0));
        assertEquals("General Discussion", reply.getStringExtra("boardName"));
        assertFalse(reply.getBooleanExtra("isQuite", true));
        pageRefreshAndFilter(list);
    }

    @Test
    public void momentsPraiseRaisesTheCountOnlyWhenTheServerTakesIt() {
        TestSupport.signIn(TestSupport.TOM);
        ListView list = pageList(MOMENTS, "Weekend hiking");
        BaseMomentsFragmentAdapterHolder hiking = moment(list, "Weekend hiking");
        hiking.getPraiseBtn().performClick();
        waitForText(hiking.getPraiseText(), "9");
        // Praised already: the server refuses. The next praise is answered after that one.
        hiking.getPraiseBtn().performClick();
        ((TopicModel) adapter(list).getItem(position(list, "Forum rules"))).setRecommendAdd(99);
        BaseMomentsFragmentAdapterHolder rules = moment(list, "Forum rules");
        rules.getPraiseBtn().performClick();
        waitForText(rules.getPraiseText(), "99+");
        assertEquals("9", hiking.getPraiseText().getText().toString());
        assertEquals(9, serverPraise(1, 3));
    }

    @Test
    public void signedOutActionsStopAtTheHintAndSendNothing() {
        // No one is signed in here, and each of the six actions from both pages is clicked in
        // turn.
        BaseBigPicFragmentAdapterHolder card = card(pageList(BIG_PIC, "Weekend hiking"), "Weekend hiking");
        BaseMomentsFragmentAdapterHolder moment = moment(pageList(MOMENTS, "Weekend hiking"), "Weekend hiking");
        View[] actions = {card.getUserIcon(), card.getPraiseLayout(), card.getReplyLayout(),
                moment.getIconImg(), moment.getPraiseBtn(), moment.getReplyBtn()};
        for (View action : actions) {
            // Toasts are reset before each click, so every action must raise its own sign-in hint
            // and start no activity.
            ShadowToast.reset();
            action.performClick();
            assertEquals("Please sign in first", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void recycledRowsKeepTheirKindAndCardCountsAreCapped() {
        // On both pages, getView keeps row kinds apart. An announcement view (position 0) is not
        // reused for a topic, nor a topic view for the announcement, while one topic view is
        // reused for another.
        ListView[] lists = {pageList(BIG_PIC, "Weekend hiking"), pageList(MOMENTS, "Weekend hiking")};
        for (ListView list : lists) {
            View anno = adapter(list).getView(0, null, list);
            assertTrue(anno.getTag() instanceof TopicList1FragmentAdapterHolder);
            View topic = adapter(list).getView(1, anno, list);
            assertNotSame(anno, topic);
            assertSame(topic, adapter(list).getView(2, topic, list));
            View annoAgain = adapter(list).getView(0, topic, list);
            assertNotSame(topic, annoAgain);
            assertTrue(annoAgain.getTag() instanceof TopicList1FragmentAdapterHolder);
        }
        // Counts up to 99 show as the number itself, and 100 shows as 99+. card rebuilds the row
        // each time, so each read follows the changed model.
        TopicModel welcome = (TopicModel) adapter(lists[0]).getItem(position(lists[0], "Welcome"));
        welcome.setRecommendAdd(99);
        assertEquals("99", card(lists[0], "Welcome").getPraiseText().getText().toString());
        welcome.setRecommendAdd(100);
        assertEquals("99+", card(lists[0], "Welcome").getPraiseText().getText().toString());
    }
}
