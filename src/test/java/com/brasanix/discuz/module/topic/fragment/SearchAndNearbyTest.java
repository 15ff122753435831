/*
 * Opens TopicListActivty in its search and nearby modes with TOM signed in. It checks the keyword
 * rule and the matching rows, the ordering by distance from a set device position, and the hints
 * shown when the position is refused or location is off in the settings. open builds the activity
 * from a hand-made intent. chooseNearby and openStarted go through MainActivity's menu instead,
 * building the activity from the intent the menu click started, after checking that it asks for
 * the surround type.
 */
package com.brasanix.discuz.module.topic.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import com.brasanix.discuz.TestSupport;
import com.brasanix.discuz.activity.MainActivity;
import com.brasanix.discuz.android.db.SharedPreferencesDB;
import com.brasanix.discuz.module.topic.fragment.activity.TopicListActivty;
import com.brasanix.lowest.base.utils.MCResource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static com.brasanix.discuz.TestSupport.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search and nearby lists in TopicListActivty, as MainActivity's menu opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndNearbyTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.signIn(TestSupport.TOM);
    }

    private static Activity open(String topicType) {
        Intent intent = new Intent().putExtra("topicType", topicType).putExtra("userId", TestSupport.TOM);
        return Robolectric.buildActivity(TopicListActivty.class, intent).setup().get();
    }

    /** Chooses nearby in MainActivity's menu. */
    private static MainActivity chooseNearby() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Menu item 1 is the nearby choice. With the location permission granted it starts the
        // list at once; otherwise it first asks for the permission.
        shadowOf(main).clickMenuItem(1);
        return main;
    }

    private static Activity openStarted(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("surround", intent.getStringExtra("topicType"));
        return Robolectric.buildActivity(TopicListActivty.class, intent).setup().get();
    }

    @Test
    public void searchNeedsAKeywordAndListsMatches() {
        Activity activity = open("search");
        MCResource resource = MCResource.getInstance(activity);
        // With the edit box still empty, the click only shows the keyword hint.
        activity.findViewById(resource.getViewId("mc_forum_search_btn")).performClick();
        assertEquals("Please enter a keyword", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(resource.getViewId("mc_forum_search_edit"))).setText("camera");
        activity.findViewById(resource.getViewId("mc_forum_search_btn")).performClick();
        final ListView list = TopicListFragmentTest.list(activity);
        // camera matches three topics; the wait is on the third title, and the first two rows come
        // in the order asserted.
        TopicListFragmentTest.waitForRow(list, "Phone camera vs compact");
        List<String> rows = TestSupport.rowTexts(list);
        assertTrue(rows.get(0).startsWith("Choosing your first camera"));
        assertTrue(rows.get(1).startsWith("My old film camera still works"));
        assertEquals(3, TopicListFragmentTest.itemCount(list));

        // A search that matches nothing leaves no row of the last one.
        ((EditText) activity.findViewById(resource.getViewId("mc_forum_search_edit"))).setText("zebra");
        activity.findViewById(resource.getViewId("mc_forum_search_btn")).performClick();
        // The refresh header falls back to height 0 once the empty answer is handled, and only
        // then does an empty row list show the old rows are gone.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.refreshHeaderHeight(list) == 0;
            }
        });
        assertTrue(TestSupport.rowTexts(list).isEmpty());
    }

    @Test
    public void nearbyListsTopicsByDistanceFromTheDevicePosition() {
        // Granting fine location, enabling GPS and setting a last known GPS position give the
        // nearby list a position without any prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9087);
        here.setLongitude(116.3975);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        final ListView list = TopicListFragmentTest.list(openStarted(chooseNearby()));
        TopicListFragmentTest.waitForRow(list, "Morning run group");
        // The first row can show before the rest, so the wait lasts until at least two rows are on
        // screen.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.rowTexts(list).size() > 1;
            }
        });
        List<String> rows = TestSupport.rowTexts(list);
        // Rows come in distance order: the topic 100 m away first, then one 1 km away. Each row's
        // text doubles as the failure message.
        assertTrue(rows.get(0), rows.get(0).startsWith("Morning run group in the square"));
        assertTrue(rows.get(0), rows.get(0).contains("100 m away"));
        assertTrue(rows.get(1), rows.get(1).contains("1 km away"));
        // The position's longitude is also stored in SharedPreferencesDB, matched to within
        // 0.00001.
        assertEquals(116.3975, SharedPreferencesDB.getInstance(RuntimeEnvironment.getApplication())
                .getLocation().getLongitude(), 0.00001);
    }

    @Test
    public void nearbyAsksForThePositionAndTellsWhyNothingIsListed() {
        MainActivity main = chooseNearby();
        // It asks first; the list opens on the answer.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // Even a denial is answered by starting the list, which then shows both the
        // unknown-position hint and a Location failed toast.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        openStarted(main);
        waitForToast("Your position is not known, so nearby topics can't be listed");
        assertTrue(ShadowToast.showedToast("Location failed"));

        // Writes locationOpen_ plus the user id as false in mc_forum_setting. commit stores it
        // before the next activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("mc_forum_setting", 0).edit()
                .putBoolean("locationOpen_" + TestSupport.TOM, false).commit();
        // The settings hint is the latest toast straight after setup, before any list load could
        // replace it.
        final ListView off = TopicListFragmentTest.list(open("surround"));
        assertEquals("Location is off in the settings", ShadowToast.getTextOfLatestToast());
        // Nothing can be loaded, and the refresh ends.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.refreshHeaderHeight(off) == 0;
            }
        });
    }
}
