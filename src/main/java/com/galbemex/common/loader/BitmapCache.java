package com.galbemex.common.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

/**
 * Basic bitmap LRU cache.
 */
public class BitmapCache implements ImageLoader.ImageCache {
    /**
     * Disk cache cap for the request queue built here: 16 MiB.
     */
    private static final int DISK_CACHE_MAX_SIZE = 1024 * 1024 * 16;

    /**
     * Default memory cap: 4 MiB, counted in bitmap bytes through sizeOf.
     */
    private static final int CACHE_MAX_SIZE = 4 * 1024 * 1024;

    private static final String DEFAULT_CACHE_DIR = "imagecache";

    private LruCache<String, Bitmap> mLruCache;

    public BitmapCache() {
        this(CACHE_MAX_SIZE);
    }

    /**
     * The LruCache max is in the same unit sizeOf returns, so cacheSize is a byte budget, not an
     * entry count.
     */
    BitmapCache(int cacheSize) {
        mLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // A 100x100 ARGB_8888 bitmap counts as 40000 bytes toward the cap.
                return bitmap.getByteCount();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mLruCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mLruCache.put(url, bitmap);
    }

    /**
     * Empties only the memory cache; the disk cache of any queue stays.
     */
    void clearCache() {
        mLruCache.evictAll();
    }

    /**
     * Creates a default instance of the worker pool and calls {@link com.android.volley.RequestQueue#start()} on it.
     *
     * @param context A {@link Context} to use for creating the cache dir.
     * @return A started {@link com.android.volley.RequestQueue} instance.
     */
    public static RequestQueue newRequestQueue(Context context) {
        BasicNetwork network = new BasicNetwork(new HurlStack());
        // Responses are cached on disk under the app cache directory in "imagecache".
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);

        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir, DISK_CACHE_MAX_SIZE), network);
        queue.start();

        return queue;
    }
}
