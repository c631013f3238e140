/*
 * Runs JSON loads, built as GsonRequest for a given class, and image loads, through an ImageLoader
 * with a 2 MB in-memory BitmapCache, on one Volley queue; results reach GsonLoadCallback and
 * ImageLoadCallback. Because both kinds share the queue, release can cancel all of them before
 * clearing the disk and bitmap caches.
 */
package com.galbemex.common.loader;

import android.content.Context;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.galbemex.common.util.LogUtils;
import com.galbemex.common.volley.GsonRequest;

public class DataLoader {
    private final static String TAG = LogUtils.makeLogTag("DataLoader");

    /**
     * BitmapCache sizes entries by byte count, so this is 2,097,152 bytes: two 512x512 ARGB_8888
     * bitmaps at 1,048,576 bytes each fill it.
     */
    private static final int CONTENT_IMAGE_CACHE_SIZE = 1024 * 1024 * 2;


    private RequestQueue mQueue;

    private BitmapCache mContentImageLoaderCache;
    private ImageLoader mContentImageLoader;

    public DataLoader(Context context) {
        mQueue = Volley.newRequestQueue(context);
        mContentImageLoaderCache = new BitmapCache(CONTENT_IMAGE_CACHE_SIZE);
        mContentImageLoader = new ImageLoader(mQueue, mContentImageLoaderCache);
    }

    /**
     * 加载单个Gson数据
     */
    public <T> void loadGson(String url, Class<T> clazz, final GsonLoadCallback<T> callback) {
        LogUtils.LOGD(TAG, "loadDemoGson() called with: " + "url = [" + url + "], clazz = [" + clazz + "], callback = [" + callback + "]");
        // The callback is invoked without a null check, so it must be non-null; Volley delivers
        // both outcomes on the main thread by default.
        Request request = new GsonRequest<T>(url, clazz, null, new Response.Listener<T>() {
            @Override
            public void onResponse(T t) {
                LogUtils.LOGD(TAG, "onResponse() called with: " + "response = [" + t + "]");
                callback.onGsonLoaded(t);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.LOGD(TAG, "onErrorResponse() called with: " + "error = [" + volleyError + "]");
                callback.onError();
            }
        });
        // The url doubles as the tag, so the cancelAll below drops any earlier pending load of an
        // equal url and only the newest request gets a callback.
        request.setTag(url);
        // Cancelling runs before add, so the new request is not queued yet and survives; swapping
        // the two steps would cancel it as well.
        mQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> pending) {
                return url.equals(pending.getTag());
            }
        });
        mQueue.add(request);
    }


    /**
     * 加载内容图片
     *
     * @param url      图片链接
     * @param callback 图片加载回调
     */
    public <T extends View> void loadContentImage(String url, final T view, final ImageLoadCallback<T> callback) {
        // On a cache miss Volley first calls onResponse at once with a null bitmap, then again
        // with the loaded one, so onImageLoaded can get null; the view is handed back for
        // matching.
        ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                if (callback != null) {
                    callback.onImageLoaded(imageContainer.getBitmap(), view);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null) {
                    callback.onError(view);
                }
            }
        };
        // Volley's ImageLoader rejects calls made off the main thread.
        mContentImageLoader.get(url, listener);
    }

    /**
     * The queue is cancelled and cleared but never stopped, so later loads still run.
     */
    public void release() {
        mQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        mQueue.getCache().clear();
        mContentImageLoaderCache.clearCache();
    }

}
