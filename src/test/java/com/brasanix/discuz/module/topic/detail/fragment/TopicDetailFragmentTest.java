/*
 * Exercises the topic detail screen end to end under Robolectric against a local forum server,
 * with Tom signed in before each test. Each test opens the screen with list-row extras, polls
 * until the expandable list or the server's stored posts reach an exact count, and then acts on
 * views. Views are found by resource name through MCResource or by child position. The static
 * helpers read the server through a new PostsServiceImpl on each call, so they see stored data
 * rather than what the screen shows. The tests cover paging, text, picture and voice replies,
 * favourites, praise, the author and more dialogs, the quoted-reply round trip and sharing.
 */
package com.brasanix.discuz.module.topic.detail.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.discuz.TestSupport;
import com.brasanix.discuz.activity.MainActivity;
import com.brasanix.discuz.activity.WebViewFragmentActivity;
import com.brasanix.discuz.android.db.SharedPreferencesDB;
import com.brasanix.discuz.android.model.MsgUserListModel;
import com.brasanix.discuz.android.model.PostsModel;
import com.brasanix.discuz.android.model.ReplyModel;
import com.brasanix.discuz.android.model.TopicContentModel;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.android.model.UploadPictureModel;
import com.brasanix.discuz.android.model.UserInfoModel;
import com.brasanix.discuz.android.service.impl.PostsServiceImpl;
import com.brasanix.discuz.module.msg.fragment.activity.ChatRoomActivity;
import com.brasanix.discuz.module.person.activity.ReportActivity;
import com.brasanix.discuz.module.person.activity.UserHomeActivity;
import com.brasanix.discuz.module.publish.fragment.activity.ReplyTopicActivity;
import com.brasanix.discuz.module.topic.detail.fragment.activity.TopicDetailActivity;
import com.brasanix.discuz.module.topic.fragment.TopicListFragmentTest;
import com.brasanix.lowest.base.utils.MCResource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static com.brasanix.discuz.TestSupport.waitForToast;
import static com.brasanix.discuz.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The topic detail screen as a topic list opens it, against the forum server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailFragmentTest {

    @Before
    public void setUp() {
        // The server must be up before sign-in, and both come before any screen opens, so requests
        // go out as Tom unless a test calls signOut.
        TestSupport.startServer();
        TestSupport.signIn(TestSupport.TOM);
    }

    static PostsServiceImpl service() {
        // A fresh service bound to the Robolectric application, so no state carries over between
        // calls.
        return new PostsServiceImpl(RuntimeEnvironment.getApplication());
    }

    /** The screen with the extras a topic list row sends. */
    static TopicDetailActivity open(long topicId, String style) {
        // style picks the layout; these tests pass "flat" or "card". setup() runs create, start
        // and resume, so the first load is already under way when the activity is returned.
        Intent intent = new Intent().putExtra("boardId", 1L).putExtra("boardName", "General Discussion")
                .putExtra("topicId", topicId).putExtra("style", style);
        return Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
    }

    static View view(Activity activity, String name) {
        // Resolves the id from the view's name at runtime, so the helpers need no generated id
        // constants.
        return activity.findViewById(MCResource.getInstance(activity).getViewId(name));
    }

    static ExpandableListView list(Activity activity) {
        return (ExpandableListView) view(activity, "detail_list");
    }

    static void waitForGroups(final ExpandableListView list, final int count) {
        // Waits for an exact match, so a list that overshoots the count keeps the wait going.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getExpandableListAdapter().getGroupCount() == count;
            }
        });
    }

    /** A newly bound row of the group, with its listeners. */
    static View group(ExpandableListView list, int position) {
        return list.getExpandableListAdapter().getGroupView(position, true, null, list);
    }

    static View find(View row, String name) {
        return row.findViewById(MCResource.getInstance(row.getContext()).getViewId(name));
    }

    static String footer(ExpandableListView list) {
        // The list wraps its adapter in a HeaderViewListAdapter, so the last position is the
        // footer. The text of its first child reads "Load more" or "No more" in these tests.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        return ((TextView) ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0)).getText().toString();
    }

    /** The topic's posts on the server. */
    static List<Object> posts(long topicId) {
        // Index 0 is the topic itself and later indexes are replies, which is why a topic with one
        // reply has size 2.
        return service().getTopicDetail(1, topicId, 0, 1, 50, 0).getData();
    }

    static void waitForPosts(final long topicId, final int count) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return posts(topicId).size() == count;
            }
        });
    }

    static void publish(long topicId, String text) {
        PostsServiceImpl service = service();
        // Builds a text-only body with an empty picture list and posts it as a reply straight to
        // the server. An rs of 1 marks success.
        String body = service.createPublishTopicJson(text, "\u00df", "\u00e1", "", new ArrayList<UploadPictureModel>());
        assertEquals(1, service.publishTopic(service.createReplyJson(1, topicId, body, 0, false, 0, 0, "", 0, "", null),
                "reply").getRs());
    }

    /** The item texts of the dialog shown last. */
    static List<CharSequence> dialogItems() {
        // Item labels of the dialog shown most recently, in display order.
        return Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
    }

    static void chooseInDialog(String item) {
        // Clicks by label, so a label that is not in the dialog gives index -1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(dialogItems().indexOf(item));
    }

    static void signOut() {
        // Drops the stored user id and token from the app's preference file while the screen stays
        // open, so its next request goes out signed out.
        RuntimeEnvironment.getApplication().getSharedPreferences("mc_forum_db", 0).edit().remove("userId")
                .remove("accessToken").commit();
    }

    /** The bottom bar's views: 0 text box, 1 send, 2 pictures, 3 record. */
    static View bar(Activity activity, int index) {
        // The bar is built from pairs, so index / 2 picks the row and index % 2 picks the child.
        // For example, 3 gives row 1, child 1, the record button.
        ViewGroup bar = (ViewGroup) view(activity, "bottom_view");
        return ((ViewGroup) bar.getChildAt(index / 2)).getChildAt(index % 2);
    }

    static void sendText(Activity activity, String text) {
        ((EditText) bar(activity, 0)).setText(text);
        bar(activity, 1).performClick();
    }

    static File file(String name, byte[] bytes) throws IOException {
        // Written to the app's files directory so that Uri.fromFile points at content the app can
        // read.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    static File picture(String name, int width) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The height is half the width, so 1000 gives a 1000x500 PNG. PNG is lossless, so the
        // quality of 100 has no effect.
        Bitmap.createBitmap(width, width / 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return file(name, out.toByteArray());
    }

    /** Picks the files through the picture button and the picker's answer. */
    static void pick(Activity activity, File... files) {
        bar(activity, 2).performClick();
        // The picture button must start an ACTION_GET_CONTENT request for a result. The shadow
        // records it so the matching answer can be delivered.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The first file seeds the ClipData with an empty label and the rest are added as items,
        // so one answer carries every picked file.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent answer = new Intent();
        answer.setClipData(clip);
        // Delivers RESULT_OK to the activity as if the picker had returned.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, answer);
    }

    static void touch(View view, int action) {
        long time = SystemClock.uptimeMillis();
        // Equal down and event times, a point at (5, 5) inside the view, and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 5, 5, 0));
    }

    @Test
    public void openedFromTheListItShowsTheTopicAndPagesItsReplies() {
        // Starting from the main screen means the detail screen gets the exact intent a tapped row
        // produces.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView topics = TopicListFragmentTest.list(main);
        TopicListFragmentTest.waitForRow(topics, "Weekend hiking");
        TopicListFragmentTest.row(topics, "Weekend hiking").performClick();
        Activity activity = Robolectric.buildActivity(TopicDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final ExpandableListView list = list(activity);
        // Topic 3 opens as four groups: the topic plus three replies.
        waitForGroups(list, 4);
        assertEquals("General Discussion", activity.getTitle().toString());
        // Formatted in the default zone and locale, as the screen formats it, so the expected
        // header does not depend on where the test runs.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1734989200000L));
        assertEquals("Tom Baker | " + time + " | 8 | Reply | More | Weekend hiking trip photos",
                TestSupport.rowTexts(list).get(0));
        assertEquals("We walked the Great Wall at Mutianyu last Saturday.", TestSupport.rowTexts(list).get(1));
        // Child 3 of the list view is a picture content row (type 1). Its image loads
        // asynchronously, so the test waits for a drawable.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View picture = list.getChildAt(3);
                return ((TopicContentModel) picture.getTag()).getType() == 1
                        && ((ImageView) ((ViewGroup) picture).getChildAt(0)).getDrawable() != null;
            }
        });
        // Groups from 1 on hold ReplyModel replies, and their content items are the children.
        ReplyModel reply = (ReplyModel) list.getExpandableListAdapter().getGroup(1);
        assertEquals("Lily Chen", reply.getReplyName());
        assertEquals("Great views, which section was it?",
                ((TopicContentModel) list.getExpandableListAdapter().getChild(1, 0)).getInfor());
        assertEquals("No more", footer(list));

        // Ten posts fill the first page exactly; an eleventh is on the next page.
        for (int i = 0; i < 6; i++) {
            publish(3, "Reply " + i);
        }
        // Pulling down reloads from the first page, so the new replies show.
        TestSupport.pullDown(list);
        waitForGroups(list, 10);
        assertEquals("No more", footer(list));
        publish(3, "Reply 6");
        TestSupport.pullDown(list);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Load more".equals(footer(list));
            }
        });
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Selecting the last group on each poll scrolls to the end, which asks for the
                // next page until the eleventh group arrives.
                list.setSelectedGroup(list.getExpandableListAdapter().getGroupCount() - 1);
                return list.getExpandableListAdapter().getGroupCount() == 11;
            }
        });
        assertEquals("No more", footer(list));
    }

    @Test
    public void repliesWithTextPicturesAndVoiceShowAtOnceAndAreStored() throws IOException {
        // Topic 9 has only the topic post, one group.
        Activity activity = open(9, "flat");
        final ExpandableListView list = list(activity);
        waitForGroups(list, 1);
        sendText(activity, "Found them, thanks!");
        waitForGroups(list, 2);
        // The sent reply shows at once as a local row with position -1. The server numbers it only
        // after a refresh, checked at the end.
        assertEquals(-1, ((ReplyModel) list.getExpandableListAdapter().getGroup(1)).getPosition());
        waitForPosts(9, 2);

        // 1000 wide is over the limit and 200 is under it.
        pick(activity, picture("wide.png", 1000), picture("small.png", 200));
        // The picture button's label counts the chosen pictures.
        assertEquals("Pictures (2)", ((TextView) bar(activity, 2)).getText().toString());
        bar(activity, 1).performClick();
        waitForGroups(list, 3);
        waitForPosts(9, 3);
        // Both uploads are named in aid (the server takes only uploaded ids); pictures are at most 800 wide.
        List<TopicContentModel> pictures = ((ReplyModel) posts(9).get(2)).getReplyContent();
        assertEquals(800, ImageIO.read(new URL(pictures.get(0).getInfor())).getWidth());
        assertEquals(200, ImageIO.read(new URL(pictures.get(1).getInfor())).getWidth());

        // Granting the permission first lets the press on record start recording with no prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        touch(bar(activity, 3), MotionEvent.ACTION_DOWN);
        // Pressing record creates a file under the cache's voice folder. The test writes three
        // bytes into it so the upload has content.
        File voice = new File(activity.getCacheDir(), "voice").listFiles()[0];
        new FileOutputStream(voice).write(new byte[] {1, 2, 3});
        // Releasing the button ends the recording and sends it as a reply.
        touch(bar(activity, 3), MotionEvent.ACTION_UP);
        waitForGroups(list, 4);
        waitForPosts(9, 4);
        TopicContentModel sound = ((ReplyModel) posts(9).get(3)).getReplyContent().get(0);
        assertEquals(3, sound.getType());
        // The voice entry is stored as type 3 with a URL under the server's upload path.
        assertTrue(sound.getInfor().startsWith("http://localhost:18765/data/attachment/upload"));

        // After a refresh, the first reply carries the server's position, 2, instead of -1.
        TestSupport.pullDown(list);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ReplyModel) list.getExpandableListAdapter().getGroup(1)).getPosition() == 2;
            }
        });
        assertEquals("Found them, thanks!", ((TopicContentModel) list.getExpandableListAdapter().getChild(1, 0)).getInfor());
        assertEquals(3, ((TopicContentModel) list.getExpandableListAdapter().getChild(3, 0)).getType());
    }

    static List<Long> favourites() {
        List<Long> ids = new ArrayList<Long>();
        // Ids in the order the server lists them, so a new favourite appears first.
        for (TopicModel topic : service().getUserTopicList(TestSupport.TOM, 1, 50, "favorite").getData()) {
            ids.add(topic.getTopicId());
        }
        return ids;
    }

    static void waitForMenuTitle(final Activity activity, final String title) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Menu item 1 is the favourite toggle, and its title shows the current state.
                return title.equals(shadowOf(activity).getOptionsMenu().findItem(1).getTitle().toString());
            }
        });
    }

    @Test
    public void favouriteAndCancelChangeTheServersFavouritesAndTheFlag() {
        // Topic 5 starts outside the favourites, and 18 and 3 are already in them.
        Activity activity = open(5, "flat");
        waitForGroups(list(activity), 3);
        waitForMenuTitle(activity, "Favourite");
        shadowOf(activity).clickMenuItem(1);
        waitForMenuTitle(activity, "Cancel favourite");
        assertEquals(Arrays.asList(5L, 18L, 3L), favourites());
        shadowOf(activity).clickMenuItem(1);
        waitForMenuTitle(activity, "Favourite");
        assertEquals(Arrays.asList(18L, 3L), favourites());

        // A refusal shows the server's message and leaves the flag.
        signOut();
        shadowOf(activity).clickMenuItem(1);
        waitForToast("Please sign in first");
        // Group 0 is the topic's PostsModel, and its isFavor stays 0 after the refusal.
        assertEquals(0, ((PostsModel) list(activity).getExpandableListAdapter().getGroup(0)).getIsFavor());
    }

    @Test
    public void praiseRaisesTheCountAndMarksTheButton() {
        // Topic 2 has the topic and one reply, and the loop praises both.
        Activity activity = open(2, "flat");
        ExpandableListView list = list(activity);
        waitForGroups(list, 2);
        for (int position = 0; position < 2; position++) {
            View row = group(list, position);
            TextView count = (TextView) find(row, "detail_praise_text");
            // The count is hidden while it is zero, so a hidden count reads as "0".
            String before = count.getVisibility() == View.VISIBLE ? count.getText().toString() : "0";
            View button = find(row, "detail_praise_btn");
            // Before praising, the button shows the unpraised drawable; after one praise it shows
            // the other one.
            assertEquals(MCResource.getInstance(activity).getDrawableId("mc_forum_ico50_n"),
                    shadowOf(button.getBackground()).getCreatedFromResId());
            button.performClick();
            waitForCount(count, String.valueOf(Integer.parseInt(before) + 1));
            assertEquals(MCResource.getInstance(activity).getDrawableId("mc_forum_ico49_n"),
                    shadowOf(button.getBackground()).getCreatedFromResId());
            // A second praise is refused with a toast, and the count stays raised by one.
            button.performClick();
            waitForToast("You have praised this already");
        }
    }

    static void waitForCount(final TextView count, final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count.getVisibility() == View.VISIBLE && text.equals(count.getText().toString());
            }
        });
    }

    @Test
    public void authorDialogFiltersPostsSendsMessagesAndOpensHomes() {
        Activity activity = open(3, "flat");
        ExpandableListView list = list(activity);
        waitForGroups(list, 4);
        // The author dialog for group 1, another user's post, offers filtering, messaging and a
        // home page.
        find(group(list, 1), "detail_icon_img").performClick();
        assertEquals(Arrays.<CharSequence>asList("Only this author's posts", "Send a message", "Visit his home"), dialogItems());
        chooseInDialog("Only this author's posts");
        // Filtering keeps the topic in group 0 plus the chosen author's posts: two groups here.
        waitForGroups(list, 2);
        assertEquals("Next time I am coming along.",
                ((TopicContentModel) list.getExpandableListAdapter().getChild(1, 0)).getInfor());
        // The name text opens the same dialog, now offering "All posts", which brings back all
        // four groups.
        find(group(list, 0), "detail_name_text").performClick();
        chooseInDialog("All posts");
        waitForGroups(list, 4);

        // Not for one's own posts, nor when the stored discuz version is "2.0".
        find(group(list, 0), "detail_icon_img").performClick();
        // For one's own post there is no message item, and the home item reads "Visit my home".
        assertEquals(Arrays.<CharSequence>asList("Only this author's posts", "Visit my home"), dialogItems());
        chooseInDialog("Visit my home");
        assertEquals(TestSupport.TOM, shadowOf(activity).getNextStartedActivity().getLongExtra("userId", 0));
        // With "2.0" stored, the message item is hidden even for other users. "X3.2" is stored
        // again afterwards so the messaging step below sees it.
        SharedPreferencesDB.getInstance(activity).saveDiscusVersion("2.0");
        find(group(list, 1), "detail_icon_img").performClick();
        assertEquals(Arrays.<CharSequence>asList("Only this author's posts", "Visit his home"), dialogItems());
        chooseInDialog("Visit his home");
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(TestSupport.LILY, home.getLongExtra("userId", 0));
        SharedPreferencesDB.getInstance(activity).saveDiscusVersion("X3.2");

        find(group(list, 1), "detail_icon_img").performClick();
        chooseInDialog("Send a message");
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Lily Chen", ((MsgUserListModel) chat.getSerializableExtra("msgUserListModel")).getToUserName());
        // Builds the chat screen from the intent the dialog started, addressed to Lily.
        final Activity room = Robolectric.buildActivity(ChatRoomActivity.class, chat).setup().get();
        assertEquals("Lily Chen", room.getTitle().toString());
        // Chat layout: the first child of the content root holds the message list at 0 and the
        // bottom bar at 1. The bar holds the text box at 0 and send at 1.
        ViewGroup bottom = (ViewGroup) ((ViewGroup) ((ViewGroup) room.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        ((EditText) bottom.getChildAt(0)).setText("See you on Saturday");
        bottom.getChildAt(1).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView messages = (ListView) ((ViewGroup) ((ViewGroup) room.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
                // A sent message is listed as "sender: text".
                return messages.getCount() == 1 && "Tom Baker: See you on Saturday".equals(messages.getAdapter().getItem(0));
            }
        });
    }

    @Test
    public void moreDialogOpensManagePagesAndReports() {
        Activity activity = open(3, "flat");
        ExpandableListView list = list(activity);
        waitForGroups(list, 4);
        find(group(list, 2), "detail_more_btn").performClick();
        // Group 2's more dialog offers only the web page, while group 1 also offers both report
        // items.
        assertEquals(Arrays.<CharSequence>asList("View on the web"), dialogItems());
        chooseInDialog("View on the web");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewFragmentActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("View on the web", page.getStringExtra("webTitle"));
        // The web URL is the topic page with an anchor to the post, post103 for group 2. Group 1
        // is post 102.
        assertEquals("http://localhost:18765/forum/topic/3#post103", page.getStringExtra("webViewUrl"));

        find(group(list, 1), "detail_more_btn").performClick();
        assertEquals(Arrays.<CharSequence>asList("Report this post", "Report this user"), dialogItems());
        chooseInDialog("Report this user");
        Intent report = shadowOf(activity).getNextStartedActivity();
        // Reporting the user passes Lily's user id as oid; reporting the post passes post id 102
        // with a different reportType.
        assertEquals(3, report.getIntExtra("reportType", 0));
        assertEquals(TestSupport.LILY, report.getLongExtra("oid", 0));
        find(group(list, 1), "detail_more_btn").performClick();
        chooseInDialog("Report this post");
        report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(1, report.getIntExtra("reportType", 0));
        assertEquals(102L, report.getLongExtra("oid", 0));

        Activity reportScreen = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
        // Report form: the reason box is child 0 and submit is child 1. An empty reason is refused
        // with a toast.
        ViewGroup form = (ViewGroup) ((ViewGroup) reportScreen.findViewById(android.R.id.content)).getChildAt(0);
        form.getChildAt(1).performClick();
        waitForToast("Please give a reason");
        ((EditText) form.getChildAt(0)).setText("Advertising");
        form.getChildAt(1).performClick();
        waitForToast("Your report was sent");
        // A sent report closes the screen.
        assertTrue(reportScreen.isFinishing());
    }

    @Test
    public void replyButtonOpensTheReplyScreenAndItsReturnRefreshes() {
        // Opened in reply mode, as the big picture list does: the text box has the focus.
        Intent intent = new Intent().putExtra("boardId", 1L).putExtra("boardName", "General Discussion")
                .putExtra("topicId", 3L).putExtra("topicDetailRequestEdit", true);
        ActivityController<TopicDetailActivity> detail = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup();
        TopicDetailActivity activity = detail.get();
        ExpandableListView list = list(activity);
        waitForGroups(list, 4);
        assertTrue(bar(activity, 0).hasFocus());

        find(group(list, 1), "detail_reply_btn").performClick();
        Intent reply = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReplyTopicActivity.class.getName(), reply.getComponent().getClassName());
        // The reply button on group 1 quotes post 102.
        assertEquals(102L, reply.getLongExtra("toReplyId", 0));
        assertTrue(reply.getBooleanExtra("isQuite", false));
        // The @ list holds each author of the page once, in the order they first post.
        List<?> users = (List<?>) reply.getSerializableExtra("postUserList");
        assertEquals(2, users.size());
        assertEquals("Tom Baker", ((UserInfoModel) users.get(0)).getNickname());
        assertEquals(TestSupport.LILY, ((UserInfoModel) users.get(1)).getUserId());

        // The detail screen waits behind the reply screen; the sent reply shows with its quote.
        detail.pause();
        // The detail screen is paused first so that the later resume matches a return from the
        // reply screen.
        final ReplyTopicActivity replyScreen = Robolectric.buildActivity(ReplyTopicActivity.class, reply).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) replyScreen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Quoting you");
        ViewGroup buttons = (ViewGroup) form.getChildAt(1);
        // The last child of the reply screen's button row is send.
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return replyScreen.isFinishing();
            }
        });
        // Resuming refreshes the list to five groups. The new reply holds the quote as child 0 and
        // the typed text as child 1.
        detail.resume();
        waitForGroups(list, 5);
        assertEquals("Quote Lily Chen: Great views, which section was it?",
                ((TopicContentModel) list.getExpandableListAdapter().getChild(4, 0)).getInfor());
        assertEquals("Quoting you", ((TopicContentModel) list.getExpandableListAdapter().getChild(4, 1)).getInfor());
    }

    @Test
    public void shareHandsTitleTextAndLinkToTheShareSheet() {
        // Card style; topic 19 opens as five groups.
        Activity activity = open(19, "card");
        waitForGroups(list(activity), 5);
        // Menu item 2 is share. It starts a chooser wrapping the send intent.
        shadowOf(activity).clickMenuItem(2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sunset over the lake", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // EXTRA_TEXT is body text followed straight away by the topic's web URL.
        assertEquals("Kunming Lake at the Summer Palace, shot at golden hour. The light last "
                + "http://localhost:18765/forum/topic/19", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
