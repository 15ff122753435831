/*
 * Loads one text from the server and shows it in a padded, scrolling TextView; a subclass supplies
 * the route and the three keys through the constructor. onCreate builds the view, reads the id
 * extra and starts a task. The task's background step sends the id through
 * BaseServiceImpl.request, and its result step fills in the title and text.
 */
package com.brasanix.discuz.activity;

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
 * A plain screen that shows one text of the forum server: its title as the screen's title, then
 * its author, date and content.
 */
public abstract class TextDetailActivity extends Activity {

    /**
     * Set once by the subclass constructor; all four are read again on each create.
     */
    private final String route;
    private final String idKey;
    private final String objectKey;
    private final String dateKey;
    private TextView contentText;

    /**
     * The text is asked for by route with the intent's long extra idKey, and read from the
     * answer's objectKey, its date from dateKey.
     */
    protected TextDetailActivity(String route, String idKey, String objectKey, String dateKey) {
        this.route = route;
        this.idKey = idKey;
        this.objectKey = objectKey;
        this.dateKey = dateKey;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        contentText = new TextView(this);
        // 16 dp in pixels: at density 2.0 this is 32 px, truncated to an int.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        contentText.setPadding(padding, padding, padding, padding);
        scrollView.addView(contentText);
        setContentView(scrollView);
        // A missing extra gives 0, which is still sent.
        final long id = getIntent().getLongExtra(idKey, 0);
        new AsyncTask<Void, Void, BaseResultModel<JSONObject>>() {
            @Override
            protected BaseResultModel<JSONObject> doInBackground(Void... params) {
                Map<String, String> map = new HashMap<String, String>();
                // The id goes out under the same key name as the intent extra.
                map.put(idKey, String.valueOf(id));
                return new BaseServiceImpl(TextDetailActivity.this).request(route, map);
            }

            @Override
            protected void onPostExecute(BaseResultModel<JSONObject> result) {
                ToastAlertUtils.toast(TextDetailActivity.this, result);
                // Only rs 1 fills the screen; any message has already been toasted either way.
                if (result.getRs() == 1) {
                    JSONObject text = result.getData().optJSONObject(objectKey);
                    setTitle(text.optString("title"));
                    // The body is the author, two spaces, the dateKey field formatted by DateUtil
                    // with this pattern, a blank line, then the content.
                    contentText.setText(text.optString("author") + "  " + DateUtil.getFormatTimeByWord(
                            MCResource.getInstance(TextDetailActivity.this), text.optLong(dateKey),
                            "yyyy-MM-dd HH:mm") + "\n\n" + text.optString("content"));
                }
            }
        }.execute();
    }
}
