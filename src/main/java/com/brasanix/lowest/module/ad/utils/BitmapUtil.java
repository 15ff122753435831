/*
 * Makes a circular avatar bitmap from any source picture.
 */
package com.brasanix.lowest.module.ad.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class BitmapUtil {

    /**
     * The picture scaled to width x height and cut to a centred circle of the given diameter.
     */
    public static Bitmap createRoundHeadIcon(Context context, int width, int height, int diameter, Bitmap source) {
        Bitmap icon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(width / 2f, height / 2f, diameter / 2f, paint);
        // The opaque circle drawn first is the mask; SRC_IN keeps source pixels only inside it and
        // leaves the rest transparent, e.g. 100x100 with diameter 80 leaves a clear 10-pixel rim.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, null, new Rect(0, 0, width, height), paint);
        return icon;
    }
}
