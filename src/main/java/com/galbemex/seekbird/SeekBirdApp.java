/*
 * Application entry that, when the process starts, sets up the app-wide utility helpers with this
 * context, registers a lifecycle callback for every activity, sets the channel string and
 * publishes a shared HandlerUtil through a static field.
 */
package com.galbemex.seekbird;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.galbemex.seekbird.helper.ActivityLifecycleHelper;
import com.galbemex.seekbird.utils.ApplicationUtil;
import com.galbemex.seekbird.utils.HandlerUtil;
import com.galbemex.seekbird.utils.SystemUtil;

public class SeekBirdApp extends Application {
    private static final String TAG = "SeekBirdApp";
    /**
     * Read through getChannel. It stays an empty string before initChannel runs and is set to
     * empty there too.
     */
    private static String CHANNEL = "";

    public static HandlerUtil handlerUtil;

    public static String getChannel() {
        return CHANNEL;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initApp();
        handlerUtil = HandlerUtil.getInstance();
        SystemUtil.isHarmonyOs();
        SystemUtil.isHarmonyOs();
    }

    private void initApp() {
        ApplicationUtil.init(this);
        Utils.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleHelper());
        initChannel();
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    private void initChannel() {
        CHANNEL = "";
        Log.i("CHANNEL", CHANNEL);
    }
}
