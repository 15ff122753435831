package com.brasanix.discuz.android.model;

/**
 * A picture chosen for a reply, kept as a file of the app.
 */
public class PictureModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * This is a path on this device, not a url. It is set once and has no setter.
     */
    private String absolutePath;

    public PictureModel(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }
}
