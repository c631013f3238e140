/*
 * Reads and writes boolean flags in one private preferences file named by SP_NAME.
 */
package com.galbemex.seekbird.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences.
 */
public class SPUtils {
    private static final String SP_NAME = "seekbird_sp";
    private final SharedPreferences mSp;

    private SPUtils(Context context) {
        // The application context is used, so no activity is held.
        mSp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(Context context) {
        // Each call makes a new wrapper around the same preferences file.
        return new SPUtils(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }

    public void put(String key, boolean value) {
        // apply saves in the background; the value can be read back at once.
        mSp.edit().putBoolean(key, value).apply();
    }
}
