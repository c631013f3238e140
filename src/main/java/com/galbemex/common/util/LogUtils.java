/*
 * Builds app-wide log tags and forwards debug and error messages to android.util.Log.
 */
package com.galbemex.common.util;

import android.util.Log;

/**
 * Log helpers with one tag prefix for the whole app.
 */
public class LogUtils {
    private static final String LOG_PREFIX = "sb_";
    /**
     * Tags longer than 23 characters are cut; "ActivityLifecycle" becomes "sb_ActivityLifecycle",
     * 20 characters, and is kept whole.
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(String str) {
        String tag = LOG_PREFIX + str;
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    public static void LOGD(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }
}
