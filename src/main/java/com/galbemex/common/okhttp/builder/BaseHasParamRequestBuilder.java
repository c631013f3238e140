/*
 * Collects string parameters for a chained request builder: params swaps in a whole map, while
 * addParam creates a HashMap on first use, and both return the builder as T.
 */
package com.galbemex.common.okhttp.builder;

import com.galbemex.common.okhttp.OkHttpUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseHasParamRequestBuilder<T extends BaseHasParamRequestBuilder> extends BaseRequestBuilder<T> {

    protected Map<String, String> mParams;

    public BaseHasParamRequestBuilder(OkHttpUtil client) {
        super(client);
    }

    public T params(Map<String, String> params){
        this.mParams = params;
        return (T) this;
    }

    public T addParam(String key, String val){
        if(mParams == null){
            mParams = new HashMap<>();
        }
        // A repeated key overwrites its earlier value.
        mParams.put(key, val);
        return (T) this;
    }

}
