package com.brasanix.discuz;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.discuz.android.db.SharedPreferencesDB;
import com.brasanix.discuz.stub.ForumServer;
import com.brasanix.lowest.base.utils.MCResource;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the forum server stand-in, signing in a seeded user, and waiting for the
 * app's background work while the main looper's clock moves on.
 */
public final class TestSupport {

    /**
     * User ids that signIn knows. Any id other than TOM signs in Lily.
     */
    public static final long TOM = 1;
    public static final long LILY = 2;

    private TestSupport() {
    }

    public static void startServer() {
        ForumServer.start();
    }

    /**
     * Writes straight to the app's SharedPreferencesDB, so a page that reads the user afterwards
     * sees the seeded one. Any id other than TOM is saved as Lily.
     */
    public static void signIn(long userId) {
        SharedPreferencesDB db = SharedPreferencesDB.getInstance(RuntimeEnvironment.getApplication());
        if (userId == TOM) {
            db.saveUserInfo(TOM, "Tom Baker", ForumServer.BASE + "data/attachment/avatar1.png", "a7f3c9e1b25d4c80");
        } else {
            db.saveUserInfo(LILY, "Lily Chen", ForumServer.BASE + "data/attachment/avatar2.png", "5e0b8d2f9a71c364");
        }
    }

    /**
     * Runs the main looper, 50 ms of its clock at a time, until the condition holds (at most ten
     * seconds of real time).
     */
    public static void waitUntil(Callable<Boolean> condition) {
        // The ten seconds are wall time. The looper clock can run on well past them, 50 ms per
        // pass.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                // Runs every main-looper message due within the next 50 ms of its clock, delayed
                // ones included.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (condition.call()) {
                    return;
                }
                // Real time for the app's background threads to finish and post their results
                // back.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Checked exceptions from the condition or the sleep fail the test. An AssertionError
            // thrown by the condition is an Error, so it is not caught here and ends the wait at
            // once.
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    public static void waitForToast(final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Before any toast the latest text is null, which never equals the text, so the
                // wait goes on.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** MainActivity's page at the position, made the current one. */
    public static Fragment page(FragmentActivity activity, int position) {
        ((ViewPager) activity.findViewById(MCResource.getInstance(activity).getViewId("main_pager")))
                .setCurrentItem(position, false);
        return pageFragment(activity, position);
    }

    /** MainActivity's page at the position, if the pager made it. */
    public static Fragment pageFragment(FragmentActivity activity, int position) {
        // Matches the tag FragmentPagerAdapter gives its pages: "android:switcher:", the pager's
        // view id, then the item id, taken here to be the position.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:"
                + MCResource.getInstance(activity).getViewId("main_pager") + ":" + position);
    }

    /**
     * The text of each row the list shows, its text views joined by " | ".
     */
    public static List<String> rowTexts(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Children without a tag are left out of the rows.
            if (row.getTag() != null) {
                StringBuilder text = new StringBuilder();
                collectText(row, text);
                rows.add(text.toString());
            }
        }
        return rows;
    }

    private static void collectText(View view, StringBuilder text) {
        // A hidden or gone view adds nothing, and neither does anything inside it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are skipped so no separator stands alone: texts "A", "", "B" give "A |
        // B".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(text.length() > 0 ? " | " : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The height of the list's refresh header: 0 once no refresh runs. */
    public static int refreshHeaderHeight(ListView list) {
        // Position 0 of the header-wrapping adapter is the first header view. The cast fails if
        // the list has no header or footer views.
        View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
        return ((ViewGroup) header).getChildAt(0).getLayoutParams().height;
    }

    /**
     * Pulls the list down by hand from its top, far enough to refresh.
     */
    public static void pullDown(View view) {
        // All events share one down time. The finger goes down at y 10 and moves in twenty 30 px
        // steps to y 600, so the pull is 590 px before it lifts.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 700, MotionEvent.ACTION_UP, 100, 600, 0));
    }
}
