/*
 * Builds the conversation screen in code: a list filling the height above a row with a text box
 * and a send button. Every load and every send goes through MessageTask, which works in the
 * background and, on success, replaces the whole list with the server's conversation; the first
 * MessageTask, with no content, only loads it.
 */
package com.brasanix.discuz.module.msg.fragment.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brasanix.discuz.activity.utils.ToastAlertUtils;
import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.model.MsgUserListModel;
import com.brasanix.discuz.android.service.impl.BaseServiceImpl;
import com.brasanix.lowest.base.utils.MCResource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The private conversation with the user of the extra msgUserListModel, oldest message first;
 * a message written below is sent to that user.
 */
public class ChatRoomActivity extends Activity {

    private MsgUserListModel userModel;
    private ArrayAdapter<String> messages;
    private EditText messageEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MCResource resource = MCResource.getInstance(this);
        // The extra must be present: its user's name titles the screen and its id is sent with
        // every request.
        userModel = (MsgUserListModel) getIntent().getSerializableExtra("msgUserListModel");
        setTitle(userModel.getToUserName());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(this);
        messages = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(messages);
        // Height 0 with weight 1 lets the list take whatever height the input row leaves.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout row = new LinearLayout(this);
        messageEdit = new EditText(this);
        messageEdit.setHint(resource.getString("mc_forum_message_hint"));
        row.addView(messageEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button sendBtn = new Button(this);
        sendBtn.setText(resource.getString("mc_forum_send"));
        row.addView(sendBtn);
        layout.addView(row);
        setContentView(layout);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent as it stands, even when empty: only a null content skips
                // sending.
                new MessageTask(messageEdit.getText().toString()).execute();
            }
        });
        new MessageTask(null).execute();
    }

    /**
     * Sends the message when there is one, then reads the conversation again.
     */
    private class MessageTask extends AsyncTask<Void, Void, BaseResultModel<JSONObject>> {

        /**
         * null means load only; any other value, the empty string included, is sent first.
         */
        private final String content;

        MessageTask(String content) {
            this.content = content;
        }

        @Override
        protected BaseResultModel<JSONObject> doInBackground(Void... params) {
            BaseServiceImpl service = new BaseServiceImpl(ChatRoomActivity.this);
            Map<String, String> map = new HashMap<String, String>();
            map.put("toUid", String.valueOf(userModel.getToUserId()));
            if (content != null) {
                map.put("content", content);
                // The same map, content included, is used for the send and for the read that
                // follows it.
                BaseResultModel<JSONObject> sent = service.request("message/pmadmin", map);
                // A refused send stops here and its answer is shown; the conversation is not read
                // again and the box keeps the text.
                if (sent.getRs() != 1) {
                    return sent;
                }
            }
            return service.request("message/pmlist", map);
        }

        @Override
        protected void onPostExecute(BaseResultModel<JSONObject> result) {
            // Given every answer, failed or not.
            ToastAlertUtils.toast(ChatRoomActivity.this, result);
            if (result.getRs() == 1) {
                if (content != null) {
                    // The box is cleared only after a send that worked, not after a plain load.
                    messageEdit.setText("");
                }
                // The list is rebuilt from scratch, so an answer with no list array leaves it
                // empty.
                messages.clear();
                JSONArray list = result.getData().optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    // Each entry shows as sender and text: fromName user1 and content hi give
                    // "user1: hi"; a missing field gives an empty string.
                    messages.add(list.optJSONObject(i).optString("fromName") + ": " + list.optJSONObject(i).optString("content"));
                }
            }
        }
    }
}
