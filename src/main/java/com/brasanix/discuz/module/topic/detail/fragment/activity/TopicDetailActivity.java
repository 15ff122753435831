package com.brasanix.discuz.module.topic.detail.fragment.activity;

import android.support.v4.app.FragmentActivity;

/**
 * The topic detail screen, opened with the extras boardId, boardName, topicId and style.
 */
public class TopicDetailActivity extends FragmentActivity {
}
