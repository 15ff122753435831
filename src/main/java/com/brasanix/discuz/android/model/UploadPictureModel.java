package com.brasanix.discuz.android.model;

import org.json.JSONObject;

/**
 * A file the server took: its attachment id and where it is served.
 */
public class UploadPictureModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private long aid;
    private String picPath;

    public UploadPictureModel(JSONObject json) {
        // aid is 0 and picPath is "" when the server leaves them out.
        aid = json.optLong("aid");
        picPath = json.optString("picPath");
    }

    public long getAid() {
        return aid;
    }

    public String getPicPath() {
        return picPath;
    }
}
