package com.brasanix.discuz.module.topic.detail.fragment.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brasanix.discuz.activity.utils.ToastAlertUtils;
import com.brasanix.discuz.android.model.AnnoModel;
import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.service.impl.BaseServiceImpl;
import com.brasanix.lowest.base.utils.DateUtil;
import com.brasanix.lowest.base.utils.MCResource;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the announcement of the "annoId" extra as the server gives it.
 */
public class AnnounceDetailActivity extends Activity {

    private TextView contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        contentText = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        contentText.setPadding(padding, padding, padding, padding);
        scrollView.addView(contentText);
        setContentView(scrollView);
        final long annoId = getIntent().getLongExtra("annoId", 0);
        new AsyncTask<Void, Void, BaseResultModel<JSONObject>>() {
            @Override
            protected BaseResultModel<JSONObject> doInBackground(Void... params) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("annoId", String.valueOf(annoId));
                return new BaseServiceImpl(AnnounceDetailActivity.this).request("forum/announce", map);
            }

            @Override
            protected void onPostExecute(BaseResultModel<JSONObject> result) {
                ToastAlertUtils.toast(AnnounceDetailActivity.this, result);
                if (result.getRs() == 1) {
                    AnnoModel anno = new AnnoModel(result.getData().optJSONObject("anno"));
                    setTitle(anno.getTitle());
                    contentText.setText(anno.getAuthor() + "  " + DateUtil.getFormatTimeByWord(
                            MCResource.getInstance(AnnounceDetailActivity.this), anno.getAnnoStartDate(),
                            "yyyy-MM-dd HH:mm") + "\n\n" + anno.getContent());
                }
            }
        }.execute();
    }
}
