package com.brasanix.discuz.module.publish.fragment.activity;

import android.app.Activity;

/**
 * The reply screen for a topic (extras boardId, boardName, topicId, toReplyId, isQuite,
 * postUserList); after a published reply it tells the registered delegate.
 */
public class ReplyTopicActivity extends Activity {

    /**
     * Told when a reply has been published, so its screen can show it.
     */
    public interface ReplyRetrunDelegate {
        void replyReturn();
    }

    private static ReplyRetrunDelegate replyRetrunDelegate;

    public static void setReplyRetrunDelegate(ReplyRetrunDelegate delegate) {
        replyRetrunDelegate = delegate;
    }
}
