/*
 * Drives CustomPageFragment2, MainActivity's page at pager position 5, with Robolectric against
 * the local ForumServer and the application's paid flag. Helpers reach into the page's scroll
 * view. Its only child holds the refresh header, the components' container and the footer, and
 * each component is turned into one string so it can be compared with SEEDED. The tests check four
 * things: an unpaid page loads nothing; a paid page shows the server's components and keeps them
 * through stop, resume and recreation; only a changed network answer rebuilds the views; and a
 * failed answer leaves the local copy shown.
 */
package com.brasanix.discuz.base.fragment;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasanix.discuz.TestSupport;
import com.brasanix.discuz.activity.MainActivity;
import com.brasanix.discuz.android.service.impl.PostsServiceImpl;
import com.brasanix.discuz.application.DiscuzApplication;
import com.brasanix.discuz.stub.ForumServer;
import com.brasanix.lowest.base.utils.MCResource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The custom module page (the third page of MainActivity) behind the purchase check, against the
 * forum server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomPageFragment2Test {

    /**
     * One string per component: its title first, then its items' titles.
     */
    private static final List<String> SEEDED = Arrays.asList(
            "Latest in General Discussion | Learning to cook rice properly | Which phone should I buy this year? | Weekend hiking trip photos",
            "Latest in Photography | Sunset over the lake | Street photography in the hutongs | Poll: favourite focal length");

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // The flag lives on the static application instance, so clearing it keeps a paid state out
        // of the next test.
        DiscuzApplication._instance.setPayed(false);
    }

    private static CustomPageFragment2 openPage(MainActivity activity) {
        // Setting the pager to position 5 without smooth scrolling makes the page; idling the main
        // looper runs the work that queued, so the page has its views.
        CustomPageFragment2 page = (CustomPageFragment2) TestSupport.page(activity, 5);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static CustomPageFragment2 openPaidPage() {
        // Set before the activity is built, so the page's first load already sees the paid flag.
        DiscuzApplication._instance.setPayed(true);
        return openPage(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** The scroll view's box: refresh header, the components' container, footer. */
    private static ViewGroup box(CustomPageFragment2 page) {
        return (ViewGroup) scrollView(page).getChildAt(0);
    }

    private static ViewGroup scrollView(CustomPageFragment2 page) {
        return (ViewGroup) page.getView().findViewById(MCResource.getInstance(page.getActivity()).getViewId("scroll_view"));
    }

    private static ViewGroup container(CustomPageFragment2 page) {
        return (ViewGroup) box(page).getChildAt(1);
    }

    private static int headerHeight(CustomPageFragment2 page) {
        // A running refresh shows as WRAP_CONTENT here, and an ended one as 0.
        return box(page).getChildAt(0).getLayoutParams().height;
    }

    private static String footerText(CustomPageFragment2 page) {
        // The footer is the box's third child; its first child holds the status text.
        return ((TextView) ((ViewGroup) box(page).getChildAt(2)).getChildAt(0)).getText().toString();
    }

    /** Each component as its title and items joined by " | ". */
    private static List<String> shown(CustomPageFragment2 page) {
        List<String> components = new ArrayList<String>();
        for (int i = 0; i < container(page).getChildCount(); i++) {
            ViewGroup component = (ViewGroup) container(page).getChildAt(i);
            StringBuilder text = new StringBuilder();
            for (int j = 0; j < component.getChildCount(); j++) {
                // Each child of a component is cast to TextView, the first being its title.
                text.append(j > 0 ? " | " : "").append(((TextView) component.getChildAt(j)).getText());
            }
            components.add(text.toString());
        }
        return components;
    }

    private static void waitForShown(final CustomPageFragment2 page, final List<String> expected) {
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The whole list is compared, so extra, missing or reordered components all keep
                // the wait going.
                return shown(page).equals(expected);
            }
        });
    }

    /** Pulls the page down and waits until the refresh has ended. */
    private static void pull(final CustomPageFragment2 page) {
        TestSupport.pullDown(scrollView(page));
        // Checked right after the touch events: the pull has started the refresh before any looper
        // time passes.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, headerHeight(page));
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return headerHeight(page) == 0;
            }
        });
    }

    @Test
    public void unpaidPageLoadsNothingAndAPullEndsAtOnce() throws Exception {
        // The paid flag is never set in this test, and tearDown cleared it after earlier ones.
        CustomPageFragment2 page = openPage(Robolectric.buildActivity(MainActivity.class).setup().get());
        TestSupport.pullDown(scrollView(page));
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, headerHeight(page));
        shadowOf(Looper.getMainLooper()).idle();
        // One idle is enough to close the header, so an unpaid refresh ends without any server
        // answer.
        assertEquals(0, headerHeight(page));
        // Long enough for a load (the local copy, the network one a second later and its answer)
        // to have shown the server's components.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
            // Moves the looper's clock on and sleeps so background work can finish in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(shown(page).isEmpty());
    }

    @Test
    public void paidPageShowsTheServersComponentsAndStopAndResumeReachThem() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Set after the activity is set up but before the page is opened.
        DiscuzApplication._instance.setPayed(true);
        CustomPageFragment2 page = openPage(controller.get());
        waitForShown(page, SEEDED);
        // The second component's first item; its selected state follows the activity: true while
        // started, false after pause and stop, true again after start and resume.
        View item = ((ViewGroup) container(page).getChildAt(1)).getChildAt(1);
        assertTrue(item.isSelected());
        controller.pause().stop();
        assertFalse(item.isSelected());
        controller.start().resume();
        assertTrue(item.isSelected());

        // Unpaid now, so only the saved instance can bring the components back.
        DiscuzApplication._instance.setPayed(false);
        // Robolectric saves the activity's state, destroys it and builds a new one from that
        // state.
        controller.recreate();
        waitForShown(openPage(controller.get()), SEEDED);
    }

    @Test
    public void onlyAChangedNetworkAnswerRebuildsTheComponents() {
        // Tom's sign-in is saved before the page is made and before the reply below is published.
        TestSupport.signIn(TestSupport.TOM);
        CustomPageFragment2 page = openPaidPage();
        waitForShown(page, SEEDED);
        View first = container(page).getChildAt(0);
        // The server data has not changed, so the refresh keeps the very same view for the first
        // component.
        pull(page);
        assertSame(first, container(page).getChildAt(0));

        // A reply makes the oldest topic of the board its newest.
        PostsServiceImpl service = new PostsServiceImpl(RuntimeEnvironment.getApplication());
        // The body holds one part of type 0 with the text "Noted.".
        String reply = service.createReplyJson(1, 1, "[{\"type\": 0, \"infor\": \"Noted.\"}]", 0, false, 0, 0, "", 0,
                "", null);
        // rs 1: the server took the reply.
        assertEquals(1, service.publishTopic(reply, "reply").getRs());
        pull(page);
        // The first component now starts with the forum rules topic and drops its old last item,
        // the hiking photos; the second component is unchanged.
        waitForShown(page, Arrays.asList(
                "Latest in General Discussion | Forum rules - please read | Learning to cook rice properly | Which phone should I buy this year?",
                SEEDED.get(1)));
        // The changed answer replaced the component views, unlike the unchanged pull above.
        assertNotSame(first, container(page).getChildAt(0));
    }

    @Test
    public void failedAnswerEndsWithState4AndKeepsTheLocalCopyShown() {
        // A paid page fills the local copy while the server still runs; the flag stays set for the
        // rest of the test.
        waitForShown(openPaidPage(), SEEDED);
        ForumServer.stop();
        // The server is gone, so this page can show only the local copy.
        final CustomPageFragment2 page = openPage(Robolectric.buildActivity(MainActivity.class).setup().get());
        waitForShown(page, SEEDED);
        // Right after the local copy shows, the footer reads "No more"; once the network read
        // fails it turns to the retry text, while the components stay.
        assertEquals("No more", footerText(page));
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Load failed, tap to retry".equals(footerText(page));
            }
        });
        assertEquals(SEEDED, shown(page));
    }
}
