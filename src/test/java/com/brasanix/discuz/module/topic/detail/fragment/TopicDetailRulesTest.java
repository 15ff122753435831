/*
 * Checks three rules of the topic detail screen under Robolectric. Picking a picture together with
 * a text file, or sending text after signing out, both end in a toast and leave the topic's post
 * count unchanged. The share action hands over only the first content picture, in its small size.
 * Content pictures are scaled to the screen width minus the margins of the style. The tests reuse
 * open, list, pick, bar, sendText and posts, imported statically from TopicDetailFragmentTest.
 */
package com.brasanix.discuz.module.topic.detail.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brasanix.discuz.TestSupport;
import com.brasanix.discuz.android.model.PostsModel;
import com.brasanix.discuz.android.model.TopicContentModel;
import com.brasanix.discuz.module.topic.detail.fragment.adapter.TopicDetail3FragmentAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.brasanix.discuz.TestSupport.waitForToast;
import static com.brasanix.discuz.TestSupport.waitUntil;
import static com.brasanix.discuz.module.topic.detail.fragment.TopicDetailFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the topic detail jobs rest on: what an upload refusal and a missing sign-in do, the
 * picture that is shared and how content pictures are sized.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailRulesTest {

    /**
     * open alone neither starts the server nor signs in, so the tests that need a session come
     * through here.
     */
    private static Activity openSignedIn(long topicId, String style) {
        TestSupport.startServer();
        TestSupport.signIn(TestSupport.TOM);
        return open(topicId, style);
    }

    @Test
    public void refusedUploadOrSignInShowsTheServersMessageAndPublishesNothing() throws IOException {
        Activity activity = openSignedIn(9, "flat");
        ExpandableListView list = list(activity);
        // A single group means only the topic itself is shown. The closing check that posts(9)
        // still has size 1 proves that neither the refused upload nor the signed-out text added a
        // post.
        waitForGroups(list, 1);
        pick(activity, picture("good.png", 100), file("notes.txt", "not a picture".getBytes("UTF-8")));
        // Bar item 1 sends what was picked, and the text file among the picks makes the server
        // refuse. Its message is the toast waited for.
        bar(activity, 1).performClick();
        waitForToast("The file is not a picture");
        // Signing out after the refusal tests the second guard on its own: the text goes out with
        // no session and must stop at the sign-in hint.
        signOut();
        sendText(activity, "Anyone?");
        waitForToast("Please sign in first");
        assertEquals(1, posts(9).size());
    }

    /** Needs no forum server: the share sheet is handed the picture the topic shows first. */
    @Test
    public void onlyTheTopicsFirstPictureIsShared() throws Exception {
        // The adapter is built straight from one PostsModel whose content is a text item (type 0)
        // and two picture items (type 1), so no activity or network is involved.
        List<Object> detail = new ArrayList<Object>();
        detail.add(new PostsModel(new JSONObject("{\"title\": \"Lake\", \"content\": [{\"type\": 0, \"infor\": \"Sunset\"},"
                + " {\"type\": 1, \"infor\": \"http://pics/1.png\"}, {\"type\": 1, \"infor\": \"http://pics/2.png\"}]}")));
        TopicDetail3FragmentAdapter adapter = new TopicDetail3FragmentAdapter(RuntimeEnvironment.getApplication(),
                detail, 1, "Photography", 19, "flat");
        adapter.notifyDataSetChanged();
        // share starts a chooser, and the real send intent travels in its EXTRA_INTENT. The clip
        // data of that send intent carries the first picture URL with size=small appended; the
        // second picture is never used.
        adapter.share(3);
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://pics/1.png?size=small", send.getClipData().getItemAt(0).getUri().toString());
    }

    @Test
    public void contentPicturesFitTheScreenWidthByStyle() {
        // The big preview is 480 px wide on a 320 px screen: 30 dp are kept free in the flat
        // style (15 dp margins), 32 dp in the card style (8 dp margins).
        assertPictureLayout(openSignedIn(3, "flat"), 290, 15);
        // open is enough here because the server and the sign-in from the flat call above are
        // still in place.
        assertPictureLayout(open(3, "card"), 288, 8);
    }

    /**
     * Once the picture has loaded, the expected width is checked, then a height of two thirds by
     * integer division, then the style's left margin. The heights come to 290 * 2 / 3 = 193 and
     * 288 * 2 / 3 = 192.
     */
    private static void assertPictureLayout(Activity activity, final int width, int margin) {
        final ExpandableListView list = list(activity);
        waitForGroups(list, 4);
        // A one-element array lets the anonymous Callable store the view it found for use after
        // waitUntil returns, since a captured local must be final.
        final ImageView[] picture = new ImageView[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Child 3 is the fourth row laid out on screen. Its tag is the TopicContentModel
                // it shows, and its first child is the picture view whose drawable must have
                // loaded.
                View row = list.getChildAt(3);
                picture[0] = (ImageView) ((ViewGroup) row).getChildAt(0);
                return ((TopicContentModel) row.getTag()).getType() == 1 && picture[0].getDrawable() != null;
            }
        });
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) picture[0].getLayoutParams();
        assertEquals(width, params.width);
        assertEquals(width * 2 / 3, params.height);
        assertEquals(margin, params.leftMargin);
    }
}
