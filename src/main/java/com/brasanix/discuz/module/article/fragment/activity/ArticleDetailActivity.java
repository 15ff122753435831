package com.brasanix.discuz.module.article.fragment.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brasanix.discuz.activity.utils.ToastAlertUtils;
import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.service.impl.BaseServiceImpl;
import com.brasanix.lowest.base.utils.DateUtil;
import com.brasanix.lowest.base.utils.MCResource;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the portal article of the "aid" extra as the server gives it.
 */
public class ArticleDetailActivity extends Activity {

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
        final long aid = getIntent().getLongExtra("aid", 0);
        new AsyncTask<Void, Void, BaseResultModel<JSONObject>>() {
            @Override
            protected BaseResultModel<JSONObject> doInBackground(Void... params) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("aid", String.valueOf(aid));
                return new BaseServiceImpl(ArticleDetailActivity.this).request("portal/article", map);
            }

            @Override
            protected void onPostExecute(BaseResultModel<JSONObject> result) {
                ToastAlertUtils.toast(ArticleDetailActivity.this, result);
                if (result.getRs() == 1) {
                    JSONObject article = result.getData().optJSONObject("article");
                    setTitle(article.optString("title"));
                    contentText.setText(article.optString("author") + "  " + DateUtil.getFormatTimeByWord(
                            MCResource.getInstance(ArticleDetailActivity.this), article.optLong("dateline"),
                            "yyyy-MM-dd HH:mm") + "\n\n" + article.optString("content"));
                }
            }
        }.execute();
    }
}
