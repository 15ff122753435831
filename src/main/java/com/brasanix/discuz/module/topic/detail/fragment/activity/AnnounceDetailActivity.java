package com.brasanix.discuz.module.topic.detail.fragment.activity;

import com.brasanix.discuz.activity.TextDetailActivity;

/**
 * Shows the announcement of the "annoId" extra as the server gives it.
 */
public class AnnounceDetailActivity extends TextDetailActivity {

    public AnnounceDetailActivity() {
        // The "annoId" extra names the announcement; the other strings go to TextDetailActivity as
        // they stand.
        super("forum/announce", "annoId", "anno", "annoStartDate");
    }
}
