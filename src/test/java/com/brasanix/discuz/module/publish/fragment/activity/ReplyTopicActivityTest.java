/*
 * Drives the reply screen under Robolectric against the local forum server. Before each test the
 * server is started and a static return delegate is registered that sets a flag when the screen
 * reports a sent reply. The open helper builds the screen from caller extras and finds the text
 * box and send button by their position in the layout. One test signs in and checks the mention,
 * the publish and the user's reply list. The other sends while signed out and checks that the
 * screen stays.
 */
package com.brasanix.discuz.module.publish.fragment.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.brasanix.discuz.TestSupport;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.android.model.UserInfoModel;
import com.brasanix.discuz.android.service.impl.PostsServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The reply screen as the moments list and the topic detail open it, against the forum server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyTopicActivityTest {

    /**
     * A one-element array lets the anonymous delegate write to it. JUnit makes a new instance per
     * test, so each test starts with false.
     */
    private final boolean[] told = {false};
    private ReplyTopicActivity activity;
    private EditText edit;
    private Button send;

    @Before
    public void setUp() {
        TestSupport.startServer();
        // The delegate is held statically by the activity, so setUp replaces it for every test. It
        // must be set before the send, or the wait on the flag never ends.
        ReplyTopicActivity.setReplyRetrunDelegate(new ReplyTopicActivity.ReplyRetrunDelegate() {
            @Override
            public void replyReturn() {
                told[0] = true;
            }
        });
    }

    /**
     * Builds a one-user mention list (Tom) and casts views by index: child 0 of the content root's
     * first child is the text box, and child 1 is the button row whose last child is send. A
     * layout reorder breaks these casts.
     */
    private void open(long topicId) {
        ArrayList<UserInfoModel> users = new ArrayList<UserInfoModel>();
        UserInfoModel tom = new UserInfoModel();
        tom.setUserId(TestSupport.TOM);
        tom.setNickname("Tom Baker");
        users.add(tom);
        // toReplyId 0 with isQuite false, unlike the quoted reply the detail screen starts with
        // toReplyId 102 and isQuite true.
        Intent intent = new Intent().putExtra("boardId", 1L).putExtra("boardName", "General Discussion")
                .putExtra("topicId", topicId).putExtra("toReplyId", 0L).putExtra("isQuite", false)
                .putExtra("postUserList", users);
        activity = Robolectric.buildActivity(ReplyTopicActivity.class, intent).setup().get();
        ViewGroup box = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        edit = (EditText) box.getChildAt(0);
        ViewGroup buttons = (ViewGroup) box.getChildAt(1);
        send = (Button) buttons.getChildAt(buttons.getChildCount() - 1);
    }

    /**
     * Reads the server's "reply" list for the user directly through the service, not the screen,
     * asking for page 1 with 20 rows.
     */
    private static List<TopicModel> replied(long userId) {
        return new PostsServiceImpl(org.robolectric.RuntimeEnvironment.getApplication())
                .getUserTopicList(userId, 1, 20, "reply").getData();
    }

    @Test
    public void replyWithAMentionIsPublishedAndListed() {
        TestSupport.signIn(TestSupport.LILY);
        open(1);
        ((ViewGroup) send.getParent()).getChildAt(0).performClick();
        // The first child of the button row opens the user chooser. Picking its only item puts
        // "@Tom Baker " in the box, so the appended words give the asserted text.
        AlertDialog users = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tom Baker", users.getListView().getAdapter().getItem(0));
        users.getListView().performItemClick(null, 0, 0);
        edit.append("see you there");
        assertEquals("@Tom Baker see you there", edit.getText().toString());
        send.performClick();
        // The send completes asynchronously, so the test polls the delegate flag before checking
        // that the screen is finishing.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return told[0];
            }
        });
        assertTrue(activity.isFinishing());
        assertEquals(1L, replied(TestSupport.LILY).get(0).getTopicId());
        assertEquals(1, replied(TestSupport.LILY).get(0).getReplies());
    }

    @Test
    public void aRefusedReplyIsShownAndTheScreenStays() {
        // No sign-in here, so the server refuses the reply.
        open(1);
        edit.setText("hello");
        send.performClick();
        TestSupport.waitForToast("Please sign in first");
        assertFalse(told[0]);
        assertFalse(activity.isFinishing());
        // After the refusal the send button is enabled again, so the user can retry.
        assertTrue(send.isEnabled());
    }
}
