package com.brasanix.discuz.module.article.fragment.activity;

import com.brasanix.discuz.activity.TextDetailActivity;

/**
 * Shows the portal article of the "aid" extra as the server gives it.
 */
public class ArticleDetailActivity extends TextDetailActivity {

    public ArticleDetailActivity() {
        // Asks the portal/article route, keyed by the aid extra.
        super("portal/article", "aid", "article", "dateline");
    }
}
