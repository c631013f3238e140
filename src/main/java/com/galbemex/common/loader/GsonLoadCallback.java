/*
 * Callback for one loaded result of type T, or a failure without details.
 */
package com.galbemex.common.loader;

/**
 * 封装{@link com.android.volley.toolbox.Volley}数据从网络加载之后的回调
 */
public interface GsonLoadCallback<T> {
    public void onGsonLoaded(T result);

    public void onError();
}
