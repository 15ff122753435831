package com.brasanix.discuz.module.topic.detail.fragment.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.brasanix.discuz.module.topic.detail.fragment.TopicDetailFragment;

/**
 * The topic detail screen, opened with the extras boardId, boardName, topicId and style (or
 * topicDetailRequestEdit); they are its fragment's arguments.
 */
public class TopicDetailActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first start. After a recreation the fragment manager restores the fragment
        // itself, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            TopicDetailFragment fragment = new TopicDetailFragment();
            // With no extras, getExtras gives null and the fragment gets no arguments.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
