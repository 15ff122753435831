package com.brasanix.discuz.base.model;

/**
 * What a screen shows in the action bar.
 */
public class TopSettingModel {

    /**
     * The detail screen fills this with its board name.
     */
    public String title;
}
