package com.brasanix.lowest.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads and decodes pictures on background threads and keeps them in a memory cache.
 */
public class AsyncTaskLoaderImage {

    private static AsyncTaskLoaderImage instance;

    /**
     * The limit is 8 MiB counted in bitmap bytes. For example, a 1000 x 1000 ARGB_8888 bitmap
     * takes 4,000,000 bytes, so two fit.
     */
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * At most three downloads run at once; the rest wait in the queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface BitmapImageCallback {
        void onImageLoaded(Bitmap image, String url);
    }

    public static synchronized AsyncTaskLoaderImage getInstance(Context context) {
        if (instance == null) {
            instance = new AsyncTaskLoaderImage();
        }
        return instance;
    }

    /**
     * The url of the preview size the server serves: "brasanixSmallPreview" or
     * "brasanixBigPreview".
     */
    public static String formatUrl(String url, String variant) {
        if (StringUtil.isEmpty(url)) {
            return url;
        }
        // Any variant other than "brasanixBigPreview", null included, asks for the small size.
        String size = "brasanixBigPreview".equals(variant) ? "big" : "small";
        // For example, "a.jpg" becomes "a.jpg?size=small" and "a.jpg?id=3" becomes
        // "a.jpg?id=3&size=small".
        return url + (url.contains("?") ? "&" : "?") + "size=" + size;
    }

    public void loadAsync(String url, BitmapImageCallback callback) {
        loadAsync(url, 0, callback);
    }

    /**
     * Calls back with the picture, or null when it can't be had; a picture already in memory is
     * handed back at once, others from a background thread. A maxSize above 0 decodes the
     * picture at a size close to it.
     */
    public void loadAsync(final String url, final int maxSize, final BitmapImageCallback callback) {
        Bitmap cached = StringUtil.isEmpty(url) ? null : cache.get(url);
        if (cached != null) {
            // A cache hit calls back on the caller's thread, before this method returns.
            callback.onImageLoaded(cached, url);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = decode(download(url), maxSize);
                } catch (IOException e) {
                    // A failed download is logged, and the callback still runs with null.
                    MCLogUtil.e("AsyncTaskLoaderImage", url + ": " + e);
                }
                // Undecodable data leaves the bitmap null, so nothing is cached.
                if (bitmap != null) {
                    cache.put(url, bitmap);
                }
                // A fresh load calls back on a pool thread, not the main thread.
                callback.onImageLoaded(bitmap, url);
            }
        });
    }

    /**
     * Empties the view, then shows the picture once it is loaded, unless the view has been
     * given another url meanwhile (a recycled row); the url is kept as the view's tag.
     */
    public void display(final ImageView imageView, String url, int maxSize) {
        // The tag is set before loading, so callbacks for a url this view had earlier are dropped.
        imageView.setTag(url);
        imageView.setImageBitmap(null);
        loadAsync(url, maxSize, new BitmapImageCallback() {
            @Override
            public void onImageLoaded(final Bitmap image, final String url) {
                // Posting to the main thread is needed because the callback may come from a pool
                // thread; even a cache hit is applied only after this call returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (image != null && url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(image);
                        }
                    }
                });
            }
        });
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The connection may take up to 10 s to open, and each read may wait up to 20 s.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        try {
            return ImageUtil.readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static Bitmap decode(byte[] data, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxSize > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            // This finds the largest power of two that keeps the long side at or above maxSize.
            // For example, 3000 px with maxSize 800 gives sample 2 (3000 / 4 = 750 < 800), which
            // decodes to 1500 px.
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
                sample *= 2;
            }
            // Fresh options turn inJustDecodeBounds off for the real decode.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
