package com.galbemex.seekbird.base;

/**
 * EventBus message identified by its code.
 */
public class BaseEventBean<T> {
    private final int code;

    public BaseEventBean(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
