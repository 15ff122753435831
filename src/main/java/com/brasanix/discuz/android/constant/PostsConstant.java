package com.brasanix.discuz.android.constant;

/**
 * Constants of the posts requests.
 */
public interface PostsConstant {
}
