package com.brasanix.lowest.android.ui.widget.scaleview;

/**
 * A picture of a post for a picture viewer: its big preview url.
 */
public class RichImageModel {

    private String imageUrl;

    /**
     * Stores the url as given, null included.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
