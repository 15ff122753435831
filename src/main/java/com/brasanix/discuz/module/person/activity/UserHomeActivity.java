/*
 * Shows a TopicListFragment of type topic for the userId extra, or for 0 when it is missing,
 * filling the whole screen.
 */
package com.brasanix.discuz.module.person.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.brasanix.discuz.module.topic.fragment.TopicListFragment;

/**
 * A user's home: the topics of the user given by the "userId" extra.
 */
public class UserHomeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, so adding it only on
        // a first start avoids a second copy.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("topicType", "topic");
            args.putLong("userId", getIntent().getLongExtra("userId", 0));
            TopicListFragment fragment = new TopicListFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
