/*
 * Stand-in for the ad service's view, which can't be had here: it shows no ad and takes no
 * space.
 */
package com.brasanix.lowest.android.ui.module.ad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public void setImgAdWidth(int width) {
    }

    public void showAd(int position) {
    }

    public void free() {
    }
}
