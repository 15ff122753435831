package com.brasanix.discuz.module.topic.fragment.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.brasanix.discuz.module.topic.fragment.TopicListFragment;

/**
 * Hosts a topic list that is not a module page (search, nearby, a user's lists); the intent's
 * extras are the fragment's arguments.
 */
public class TopicListActivty extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first start. After a recreation the fragment manager restores the fragment,
        // and adding another would stack a second copy.
        if (savedInstanceState == null) {
            TopicListFragment fragment = new TopicListFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
