/*
 * Stand-in for the ad service's manager, which can't be had here: there are no ads, so
 * recycling them does nothing.
 */
package com.brasanix.lowest.module.ad.manager;

public class AdManager {

    private static AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public void recyclAdByTag(String tag) {
    }

    public void recyclAdContainerByTag(String tag) {
    }
}
