/*
 * Keeps one process-wide map from URL to decoded bitmap and fetches missing images on a pool of
 * two threads. get answers from the map at once when it can. Otherwise it queues a fetch and
 * returns null; the fetch stores the bitmap in the map before posting the callback to the main
 * looper, so a later get for the same URL finds it. A fetch that yields no bitmap is not stored,
 * and its callback is never called.
 */
package com.telrifen.android.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread and keeps them in memory by URL.
 */
public class LazyImageLoader {

    /**
     * Called on the main thread with the URL that was asked for, so a caller can check that its
     * view still wants that image.
     */
    public static interface ImageLoaderCallback {
        void refresh(String url, Bitmap bitmap);
    }

    private static LazyImageLoader instance;

    /**
     * Synchronized because pool threads put into it while the main thread reads from it.
     */
    private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized LazyImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new LazyImageLoader();
        }
        return instance;
    }

    /**
     * A known image at once (scaled to scale x scale when enlarge is set); otherwise null, and the
     * callback gets the image on the main thread once it is fetched.
     */
    public Bitmap get(final String url, final ImageLoaderCallback callback, boolean enlarge, int scale) {
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            return enlarge ? Bitmap.createScaledBitmap(bitmap, scale, scale, true) : bitmap;
        }
        // Two gets for the same URL before either fetch ends queue two fetches, and the later put
        // replaces the earlier bitmap.
        executor.execute(new Runnable() {
            public void run() {
                final Bitmap fetched = fetch(url);
                // A null from fetch (an IOException, or a stream BitmapFactory cannot decode)
                // leaves the map unchanged and skips the callback.
                if (fetched != null) {
                    cache.put(url, fetched);
                    handler.post(new Runnable() {
                        public void run() {
                            callback.refresh(url, fetched);
                        }
                    });
                }
            }
        });
        return null;
    }

    private static Bitmap fetch(String url) {
        try {
            InputStream in = new URL(url).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
