/*
 * Adds nothing to TopicDetail3FragmentAdapter: the constructor forwards all six arguments
 * unchanged, so group rows, child types and voice playback are exactly those of the parent.
 */
package com.brasanix.discuz.module.topic.detail.fragment.adapter;

import android.content.Context;

import java.util.List;

/**
 * The adapter of TopicDetail2RequestFragment, the same rows as TopicDetail3FragmentAdapter.
 */
public class TopicDetail2FragmentAdapter extends TopicDetail3FragmentAdapter {

    public TopicDetail2FragmentAdapter(Context context, List<Object> detailList, long boardId, String boardName,
                                       long topicId, String style) {
        super(context, detailList, boardId, boardName, topicId, style);
    }
}
