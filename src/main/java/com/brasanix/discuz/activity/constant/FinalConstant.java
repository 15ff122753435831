package com.brasanix.discuz.activity.constant;

/**
 * Constants shared by the screens.
 */
public interface FinalConstant {
}
