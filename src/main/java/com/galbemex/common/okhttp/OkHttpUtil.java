package com.galbemex.common.okhttp;

/**
 * The HTTP client that the request builders are given.
 */
public class OkHttpUtil {
}
