package com.brasanix.discuz.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture of a user in a list row.
 */
public class MCHeadIcon extends ImageView {

    /**
     * The (Context, AttributeSet) constructor is the one layout inflation calls.
     */
    public MCHeadIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
