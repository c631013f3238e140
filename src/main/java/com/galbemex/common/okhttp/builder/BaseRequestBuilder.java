/*
 * Base of the request builders, keeping the OkHttpUtil client passed to its constructor for
 * subclasses.
 */
package com.galbemex.common.okhttp.builder;

import com.galbemex.common.okhttp.OkHttpUtil;

public abstract class BaseRequestBuilder<T extends BaseRequestBuilder> {

    protected OkHttpUtil mOkHttpUtil;

    public BaseRequestBuilder(OkHttpUtil client) {
        mOkHttpUtil = client;
    }
}
