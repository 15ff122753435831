/*
 * Builds a reason box and a send button in code; each tap starts a ReportTask that posts
 * reportType, oid and the reason to user/report in the background. A positive answer shows a
 * confirmation and closes the screen; otherwise the screen stays open for another try.
 */
package com.brasanix.discuz.module.person.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brasanix.discuz.activity.utils.ToastAlertUtils;
import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.service.impl.BaseServiceImpl;
import com.brasanix.lowest.base.utils.MCResource;
import com.brasanix.lowest.base.utils.ToastUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the post (extra reportType 1) or the user (3) given by the extra oid, with the reason
 * the user writes.
 */
public class ReportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MCResource resource = MCResource.getInstance(this);
        setTitle(resource.getString("mc_forum_report"));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText reasonEdit = new EditText(this);
        reasonEdit.setHint(resource.getString("mc_forum_report_reason"));
        layout.addView(reasonEdit);
        Button sendBtn = new Button(this);
        sendBtn.setText(resource.getString("mc_forum_send"));
        layout.addView(sendBtn);
        setContentView(layout);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason goes as typed, the empty string included; each tap starts its own
                // task.
                new ReportTask(reasonEdit.getText().toString()).execute();
            }
        });
    }

    private class ReportTask extends AsyncTask<Void, Void, BaseResultModel<JSONObject>> {

        private final String reason;

        ReportTask(String reason) {
            this.reason = reason;
        }

        @Override
        protected BaseResultModel<JSONObject> doInBackground(Void... params) {
            Map<String, String> map = new HashMap<String, String>();
            // Missing extras are sent as 0 for both reportType and oid.
            map.put("reportType", String.valueOf(getIntent().getIntExtra("reportType", 0)));
            map.put("oid", String.valueOf(getIntent().getLongExtra("oid", 0)));
            map.put("reason", reason);
            return new BaseServiceImpl(ReportActivity.this).request("user/report", map);
        }

        @Override
        protected void onPostExecute(BaseResultModel<JSONObject> result) {
            // Handed every answer, whatever its rs.
            ToastAlertUtils.toast(ReportActivity.this, result);
            // Only rs 1 counts as done; any other value leaves the screen and its text as they
            // are.
            if (result.getRs() == 1) {
                ToastUtils.toastByResName(ReportActivity.this, "mc_forum_report_sent");
                finish();
            }
        }
    }
}
