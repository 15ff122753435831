/*
 * Reads two summary-display flags from a settings JSON object; a missing key reads as 0 through
 * optInt.
 */
package com.brasanix.discuz.android.model;

import org.json.JSONObject;

/**
 * The forum settings from the app's settings file.
 */
public class SettingModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as the ints from the JSON; nothing limits them to 0 or 1.
     */
    private int isForumSummaryShow;
    private int isPortalSummaryShow;

    public SettingModel(JSONObject json) {
        isForumSummaryShow = json.optInt("isForumSummaryShow");
        isPortalSummaryShow = json.optInt("isPortalSummaryShow");
    }

    public int getIsForumSummaryShow() {
        return isForumSummaryShow;
    }

    public int getIsPortalSummaryShow() {
        return isPortalSummaryShow;
    }
}
