package com.brasanix.discuz.activity.utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import com.brasanix.lowest.base.utils.PhoneUtil;

public class MCTouchUtil {

    /**
     * Lets taps up to dip around the view (within its parent) reach it; the parent keeps one such
     * delegate, measured once the parent is laid out.
     */
    public static void createTouchDelegate(final View view, final int dip) {
        // The view must already have a parent.
        final View parent = (View) view.getParent();
        // Posting waits for layout, so the hit rect is measured and not empty.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect area = new Rect();
                view.getHitRect(area);
                int extra = PhoneUtil.dip2px(view.getContext(), dip);
                // A negative inset grows the rect: dip 10 at density 2.0 adds 20 px on each side.
                area.inset(-extra, -extra);
                parent.setTouchDelegate(new TouchDelegate(area, view));
            }
        });
    }
}
