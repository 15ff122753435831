package com.brasanix.discuz.activity.constant;

/**
 * Constants of the intents between the screens.
 */
public interface IntentConstant {
}
