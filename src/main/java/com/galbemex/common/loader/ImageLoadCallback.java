/*
 * Callback for an image load that hands back the requesting view with the bitmap or the failure.
 */
package com.galbemex.common.loader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * {@link com.android.volley.toolbox.Volley}图片数据从网络加载之后的回调
 */
public interface ImageLoadCallback<T extends View> {

    public void onImageLoaded(Bitmap bitmap, T view);

    public void onError(T view);
}
