/*
 * Builds the reply form in code and publishes through PostsService in the background: the text is
 * wrapped by createPublishTopicJson, that body goes into createReplyJson with the extras, and
 * publishTopic sends it as a reply. The delegate is static and shared by every instance, so the
 * screen that set it last is the one told, and that screen has to clear it when it goes away.
 */
package com.brasanix.discuz.module.publish.fragment.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.model.UploadPictureModel;
import com.brasanix.discuz.android.model.UserInfoModel;
import com.brasanix.discuz.android.service.PostsService;
import com.brasanix.discuz.android.service.impl.PostsServiceImpl;
import com.brasanix.lowest.base.utils.ListUtils;
import com.brasanix.lowest.base.utils.MCResource;
import com.brasanix.lowest.base.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply screen for a topic (extras boardId, boardName, topicId, toReplyId, isQuite,
 * postUserList): a text box, an @ button offering the users of postUserList and a send button.
 * A published reply tells the registered delegate and closes the screen; a refusal is shown.
 */
public class ReplyTopicActivity extends Activity {

    /**
     * Told when a reply has been published, so its screen can show it.
     */
    public interface ReplyRetrunDelegate {
        void replyReturn();
    }

    /**
     * Static, so it outlives this activity and is seen by any later reply screen.
     */
    private static ReplyRetrunDelegate replyRetrunDelegate;

    private EditText contentEdit;
    private Button sendBtn;

    public static void setReplyRetrunDelegate(ReplyRetrunDelegate delegate) {
        replyRetrunDelegate = delegate;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MCResource resource = MCResource.getInstance(this);
        setTitle(resource.getString("mc_forum_reply"));
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        contentEdit = new EditText(this);
        contentEdit.setHint(resource.getString("mc_forum_reply_hint"));
        contentEdit.setMinLines(4);
        box.addView(contentEdit);
        LinearLayout buttons = new LinearLayout(this);
        // The @ button appears only when the extra holds at least one user.
        final List<UserInfoModel> users = (List<UserInfoModel>) getIntent().getSerializableExtra("postUserList");
        if (!ListUtils.isEmpty(users)) {
            Button atBtn = new Button(this);
            atBtn.setText("@");
            atBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAtUsers(users);
                }
            });
            buttons.addView(atBtn);
        }
        sendBtn = new Button(this);
        sendBtn.setText(resource.getString("mc_forum_send"));
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until the answer arrives, so one tap sends one reply; a failure enables
                // it again.
                sendBtn.setEnabled(false);
                new ReplyTask(contentEdit.getText().toString()).execute();
            }
        });
        buttons.addView(sendBtn);
        box.addView(buttons);
        setContentView(box);
    }

    /** A chosen user is mentioned as "@nickname " where the cursor is. */
    private void showAtUsers(final List<UserInfoModel> users) {
        // names follows the order of users, so the dialog's index picks the same user.
        String[] names = new String[users.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = users.get(i).getNickname();
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Inserted at the selection start; with text selected the mention goes before it
                // and nothing is replaced.
                contentEdit.getText().insert(contentEdit.getSelectionStart(), "@" + users.get(which).getNickname() + " ");
            }
        }).show();
    }

    private class ReplyTask extends AsyncTask<Void, Void, BaseResultModel<Object>> {

        private String content;

        ReplyTask(String content) {
            this.content = content;
        }

        @Override
        protected BaseResultModel<Object> doInBackground(Void... params) {
            PostsService postsService = new PostsServiceImpl(ReplyTopicActivity.this);
            // The two string arguments and the empty picture list are passed as they stand.
            String body = postsService.createPublishTopicJson(content, "\u00df", "\u00e1", null,
                    new ArrayList<UploadPictureModel>());
            // Missing extras go as 0 or false; the trailing zeros, empty strings and null are
            // fixed arguments of createReplyJson.
            String json = postsService.createReplyJson(getIntent().getLongExtra("boardId", 0),
                    getIntent().getLongExtra("topicId", 0), body, getIntent().getLongExtra("toReplyId", 0),
                    getIntent().getBooleanExtra("isQuite", false), 0, 0, "", 0, "", null);
            return postsService.publishTopic(json, "reply");
        }

        @Override
        protected void onPostExecute(BaseResultModel<Object> result) {
            // Any rs but 1 is a refusal: its error text is shown and the form stays open.
            if (result.getRs() != 1) {
                ToastUtils.toast(ReplyTopicActivity.this, result.getErrorInfo());
                sendBtn.setEnabled(true);
                return;
            }
            // The delegate is told before finish, while this screen still exists; with none set
            // the screen just closes.
            if (replyRetrunDelegate != null) {
                replyRetrunDelegate.replyReturn();
            }
            finish();
        }
    }
}
