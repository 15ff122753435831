package com.brasanix.lowest.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtil {

    /**
     * Writes the picture, scaled so that neither side is above maxSize, under its own file name
     * into a folder of the app's cache and returns that folder. A larger PNG stays PNG, anything
     * else becomes JPEG; a picture that fits, or a file that can't be decoded, is copied as it is.
     */
    public static String compressBitmap(String path, int maxSize, Context context) {
        File dir = new File(context.getCacheDir(), "compress");
        // The result of mkdirs is ignored; a folder that already exists is fine.
        dir.mkdirs();
        // A later picture with the same file name overwrites the earlier output.
        File target = new File(dir, new File(path).getName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            decodeFile(path, options);
            Bitmap bitmap = null;
            // Only the bounds are read here. A file that can't be decoded reports -1, which is
            // never above maxSize, so it is copied.
            if (Math.max(options.outWidth, options.outHeight) > maxSize) {
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                // For example, a 4000 px long side with maxSize 1024 gives sample 2 (4000 / 4 =
                // 1000 < 1024), so it decodes at 2000 px before scaling.
                while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) {
                    options.inSampleSize *= 2;
                }
                bitmap = decodeFile(path, options);
            }
            if (bitmap == null) {
                copy(new FileInputStream(path), new FileOutputStream(target));
                return dir.getAbsolutePath();
            }
            // For example, 2000 x 1500 with maxSize 1024 gives a scale of 0.512 and a result of
            // 1024 x 768.
            float scale = Math.min(1f, maxSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
            if (scale < 1f) {
                // Each side is kept at least 1 px.
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            OutputStream out = new FileOutputStream(target);
            // The format follows the file name's extension, not the content; PNG ignores the
            // quality of 90.
            bitmap.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            MCLogUtil.e("ImageUtil", path + ": " + e);
        }
        return dir.getAbsolutePath();
    }

    /**
     * The picture of the file, decoded with the options.
     */
    public static Bitmap decodeFile(String path, BitmapFactory.Options options) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Copies the stream into the file and closes both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            out.write(readAll(in));
        } finally {
            out.close();
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
