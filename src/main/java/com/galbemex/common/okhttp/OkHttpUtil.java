package com.galbemex.common.okhttp;

import okhttp3.OkHttpClient;

/**
 * Holds the OkHttp client that the request builders send through.
 */
public class OkHttpUtil {
    private final OkHttpClient mOkHttpClient;

    public OkHttpUtil(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }
}
