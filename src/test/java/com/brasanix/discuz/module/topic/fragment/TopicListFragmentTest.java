/*
 * Checks the board topic list on MainActivity's first pages and in TopicListActivty. It covers
 * loading from the local copy and the network, paging, pull to refresh and filters. It also covers
 * the marks and titles in user lists, announcement rows reusing topic rows, where taps lead, and
 * how a later page drops topics already held. The static helpers find the mc_forum_lv list, count
 * items behind the header adapter, build rows by title, scroll or wait for a title or count, and
 * open the filter popup. BigPicAndMomentsPagesTest and SearchAndNearbyTest reuse them.
 */
package com.brasanix.discuz.module.topic.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brasanix.discuz.TestSupport;
import com.brasanix.discuz.activity.MainActivity;
import com.brasanix.discuz.android.model.AnnoModel;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.module.person.activity.UserHomeActivity;
import com.brasanix.discuz.module.topic.detail.fragment.activity.AnnounceDetailActivity;
import com.brasanix.discuz.module.topic.detail.fragment.activity.TopicDetailActivity;
import com.brasanix.discuz.module.topic.fragment.activity.TopicListActivty;
import com.brasanix.discuz.module.topic.fragment.adapter.BaseTopicListFragmentAdapter;
import com.brasanix.discuz.module.topic.fragment.adapter.holder.TopicList1FragmentAdapterHolder;
import com.brasanix.discuz.module.topic.fragment.adapter.holder.TopicList2FragmentAdapterHolder;
import com.brasanix.discuz.stub.ForumServer;
import com.brasanix.lowest.base.utils.MCResource;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The board topic list as MainActivity and TopicListActivty show it, against the forum server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicListFragmentTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * Found by resource name through MCResource. Pages other than the first are reached through
     * TestSupport.page instead, as the card page is below.
     */
    public static ListView list(Activity activity) {
        return (ListView) activity.findViewById(MCResource.getInstance(activity).getViewId("mc_forum_lv"));
    }

    /**
     * Counts model items only; list.getCount would also include the header and footer views.
     */
    public static int itemCount(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    public static void waitForRow(final ListView list, final String title) {
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A visible row is also required, so the list has laid out the data and not merely
                // received it.
                return row(list, title) != null && !TestSupport.rowTexts(list).isEmpty();
            }
        });
    }

    /**
     * Scrolls to the list's end, so its footer loads the next pages, until the topic is there.
     */
    public static void scrollToRow(final ListView list, final String title) {
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getCount includes the header and footer, so count - 2 selects the row just above
                // the footer. Doing this on every poll keeps asking for the next page until the
                // title has loaded.
                list.setSelection(list.getCount() - 2);
                return row(list, title) != null;
            }
        });
    }

    /**
     * The row the list's adapter makes for the first topic whose title holds the text, or null.
     */
    public static View row(ListView list, String title) {
        // The title match is a substring test, so the first item containing the text wins. The
        // view is built with a null convertView, so its holder shows the item as it is now.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((TopicModel) adapter.getItem(i)).getTitle().contains(title)) {
                return adapter.getView(i, null, list);
            }
        }
        return null;
    }

    @Test
    public void boardPageLoadsLocalCopyThenNetworkAndPagesToTheEnd() {
        // Selecting near the end triggers later pages until all 17 topics are held.
        final ListView list = list(Robolectric.buildActivity(MainActivity.class).setup().get());
        waitForRow(list, "Welcome to the community");
        assertTrue(TestSupport.rowTexts(list).get(0).startsWith("[Notice] Monthly meetup"));
        list.setSelection(list.getCount() - 2);
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return itemCount(list) == 17;
            }
        });

        // With the server gone, a new start still shows the copy the network answer left.
        ForumServer.stop();
        // The new start still shows 11 topics, page 1 only, while the failed network call raises
        // the toast. The pages loaded by scrolling were not kept in the copy.
        ListView second = list(Robolectric.buildActivity(MainActivity.class).setup().get());
        waitForRow(second, "Welcome to the community");
        TestSupport.waitForToast("The server can't be reached");
        assertEquals(11, itemCount(second));
    }

    @Test
    public void pullByHandLoadsFromTheNetwork() {
        // A pull by hand with the server stopped still goes to the network, so it ends in the
        // unreachable toast.
        ListView list = list(Robolectric.buildActivity(MainActivity.class).setup().get());
        waitForRow(list, "Welcome to the community");
        ForumServer.stop();
        TestSupport.pullDown(list);
        TestSupport.waitForToast("The server can't be reached");
    }

    @Test
    public void userListsShowTheirTitlesAndMarks() {
        TestSupport.signIn(TestSupport.TOM);
        // User lists open through TopicListActivty with a topicType and a userId. The title says
        // My for the signed-in user and His for another user.
        Activity mine = userList("topic", TestSupport.TOM);
        ListView list = list(mine);
        scrollToRow(list, "Forum rules");
        assertEquals("My topics", mine.getTitle().toString());
        // Pinned shows inside TopicListActivty; hot and poll marks go before the title.
        assertEquals(View.VISIBLE, holder(list, "Forum rules").getDingImg().getVisibility());
        assertEquals("[Hot] [Poll] Which phone should I buy this year?",
                holder(list, "Which phone").getTopicTitleText().getText().toString());
        // The subject line shows the topic's summary text.
        assertEquals("Be kind, stay on topic and search before you post.",
                holder(list, "Forum rules").getTopicSubjectText().getText().toString());

        Activity his = userList("topic", TestSupport.LILY);
        list = list(his);
        scrollToRow(list, "Welcome to the community");
        assertEquals("His topics", his.getTitle().toString());
        // Pinned and essence: only the essence mark shows.
        assertEquals(View.GONE, holder(list, "Welcome to the community").getDingImg().getVisibility());
        assertEquals(View.VISIBLE, holder(list, "Welcome to the community").getJingImg().getVisibility());

        // The favourites list of the signed-in user holds exactly 2 topics.
        Activity favorites = userList("favorite", TestSupport.TOM);
        list = list(favorites);
        waitForRow(list, "Weekend hiking trip photos");
        assertEquals("My favourites", favorites.getTitle().toString());
        assertEquals(2, itemCount(list));
        assertEquals("My replies", userList("reply", TestSupport.TOM).getTitle().toString());

        // UserHomeActivity for another user shows the same kind of list under the same His topics
        // title.
        Activity home = Robolectric.buildActivity(UserHomeActivity.class,
                new Intent().putExtra("userId", TestSupport.LILY)).setup().get();
        scrollToRow(list(home), "Welcome to the community");
        assertEquals("His topics", home.getTitle().toString());

        // On MainActivity's board page, Forum rules' pinned mark stays GONE, unlike inside
        // TopicListActivty.
        ListView onPage = list(Robolectric.buildActivity(MainActivity.class).setup().get());
        waitForRow(onPage, "Forum rules");
        assertEquals(View.GONE, holder(onPage, "Forum rules").getDingImg().getVisibility());
    }

    private static Activity userList(String topicType, long userId) {
        Intent intent = new Intent().putExtra("topicType", topicType).putExtra("userId", userId);
        return Robolectric.buildActivity(TopicListActivty.class, intent).setup().get();
    }

    private TopicList1FragmentAdapterHolder holder(ListView list, String title) {
        return (TopicList1FragmentAdapterHolder) row(list, title).getTag();
    }

    @Test
    public void announcementRowsHideTheMarksOfTheTopicRowTheyReuse() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView flat = list(activity);
        waitForRow(flat, "Welcome to the community");
        View welcome = row(flat, "Welcome to the community");
        assertEquals(View.VISIBLE, ((TopicList1FragmentAdapterHolder) welcome.getTag()).getJingImg().getVisibility());
        // Recycling the Welcome row, whose essence mark is VISIBLE, for position 0 (the
        // announcement) must return the same view with the mark hidden.
        assertSame(welcome, BigPicAndMomentsPagesTest.adapter(flat).getView(0, welcome, flat));
        assertEquals(View.GONE, ((TopicList1FragmentAdapterHolder) welcome.getTag()).getJingImg().getVisibility());

        // The card page's board has no announcement of its own: one is put first.
        ListView cards = (ListView) TestSupport.page(activity, 1).getView()
                .findViewById(MCResource.getInstance(activity).getViewId("mc_forum_lv"));
        waitForRow(cards, "Choosing your first camera");
        View camera = row(cards, "Choosing your first camera");
        assertEquals(View.VISIBLE, ((TopicList2FragmentAdapterHolder) camera.getTag()).getEssenceImage().getVisibility());
        BaseTopicListFragmentAdapter adapter = (BaseTopicListFragmentAdapter) BigPicAndMomentsPagesTest.adapter(cards);
        // An AnnoModel is put by hand at index 0 of the adapter's list. getView with the camera
        // row as convertView must then hide the essence image that row showed.
        adapter.getTopicList().add(0, new AnnoModel(new JSONObject("{\"title\": \"Camera club night\"}")));
        adapter.getView(0, camera, cards);
        assertEquals(View.GONE, ((TopicList2FragmentAdapterHolder) camera.getTag()).getEssenceImage().getVisibility());
    }

    @Test
    public void tappingRowsOpensTopicAndAnnouncement() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = list(activity);
        waitForRow(list, "Forum rules");
        // Tapping a topic row starts TopicDetailActivity with board 1, its name, topic 1 and the
        // page's flat style.
        row(list, "Forum rules").performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1L, detail.getLongExtra("boardId", 0));
        assertEquals("General Discussion", detail.getStringExtra("boardName"));
        assertEquals(1L, detail.getLongExtra("topicId", 0));
        assertEquals("flat", detail.getStringExtra("style"));

        row(list, "Monthly meetup").performClick();
        Intent anno = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnnounceDetailActivity.class.getName(), anno.getComponent().getClassName());
        // The announcement screen sets its title only after its content arrives, so the title is
        // waited for.
        final Activity announce = Robolectric.buildActivity(AnnounceDetailActivity.class, anno).setup().get();
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Monthly meetup this Saturday".equals(announce.getTitle().toString());
            }
        });
        // The content view's first child is a container whose first text line is the author.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) announce.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) scroll.getChildAt(0)).getText().toString().startsWith("Tom Baker"));
    }

    @Test
    public void filterChoicesReloadThePageWithTheirTypeOrSort() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = list(activity);
        waitForRow(list, "Welcome to the community");
        // Five choices are listed. Item 1 leaves 6 topics, item 4 leaves 7, and item 0 brings all
        // 11 back.
        ListView choices = showFilter(activity);
        assertEquals("[All, Question, Share, News, Guide]", adapterText(choices));
        choices.performItemClick(null, 1, 1);
        waitForCount(list, 6);
        assertNull(row(list, "Welcome to the community"));
        assertNotNull(row(list, "Which phone"));
        // A sort type; then "All" (id 0) lists every topic again.
        showFilter(activity).performItemClick(null, 4, 4);
        waitForCount(list, 7);
        assertNotNull(row(list, "Home office chair reviews"));
        showFilter(activity).performItemClick(null, 0, 0);
        waitForCount(list, 11);
    }

    static ListView showFilter(MainActivity activity) {
        // The popup shown before the click is remembered, so the wait ends only once menu item 5
        // has shown a new one. Its content view is the ListView of choices.
        final PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf(activity).clickMenuItem(5);
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return popup != null && popup != shown;
            }
        });
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    public static void waitForCount(final ListView list, final int count) {
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return itemCount(list) == count;
            }
        });
    }

    @Test
    public void laterPagesDropTopicsOfThePreviousPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForRow(list(activity), "Welcome to the community");
        // getTopicList filters a later page's answer against the topics already held. Topic 2 is
        // on the first page and is dropped; topic 10 is kept.
        TopicListFragment fragment = (TopicListFragment) TestSupport.pageFragment(activity, 0);
        List<TopicModel> next = new ArrayList<TopicModel>();
        next.add(new TopicModel(new JSONObject("{\"topicId\": 2}")));
        next.add(new TopicModel(new JSONObject("{\"topicId\": 10}")));
        List<TopicModel> kept = fragment.getTopicList(next);
        assertEquals(1, kept.size());
        assertEquals(10, kept.get(0).getTopicId());
    }

    private static String adapterText(ListView list) {
        // Joins the popup items by their toString into the bracketed form compared above.
        StringBuilder text = new StringBuilder("[");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(i > 0 ? ", " : "").append(list.getAdapter().getItem(i));
        }
        return text.append("]").toString();
    }
}
