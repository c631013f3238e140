package com.galbemex.seekbird.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galbemex.seekbird.R;
import com.galbemex.seekbird.helper.ToastHelper;

import java.lang.ref.WeakReference;

/**
 * The main-thread handler shared by the app, and the camera's connection and battery state.
 */
public class HandlerUtil {
    /**
     * At or below this level an uncharged camera is warned of once.
     */
    private static final int LOW_BATTERY = 20;
    private static HandlerUtil instance;

    private final Handler mHandler;
    private volatile boolean mConnected = false;
    private boolean mLowBatteryWarned = false;
    private WeakReference<Context> mContext = new WeakReference<>(null);

    private HandlerUtil() {
        mHandler = new Handler(ApplicationUtil.getApp().getMainLooper());
    }

    public static synchronized HandlerUtil getInstance() {
        if (instance == null) {
            instance = new HandlerUtil();
        }
        return instance;
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    /**
     * Runs at once on the main thread, else posts to it.
     */
    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == mHandler.getLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    public void setConnStatus(boolean connected) {
        mConnected = connected;
    }

    /**
     * The screen whose context shows the battery warnings.
     */
    public void setContext(Context context) {
        mContext = new WeakReference<>(context);
    }

    public void batteryHandle(boolean isCharging, int battery) {
        runOnUiThread(() -> {
            if (!mConnected || isCharging || battery > LOW_BATTERY) {
                return;
            }
            if (!mLowBatteryWarned) {
                mLowBatteryWarned = true;
                Context context = mContext.get() != null ? mContext.get() : ApplicationUtil.getApp();
                ToastHelper.show(context.getString(R.string.battery_low));
            }
        });
    }

    public void batteryStatusReset() {
        runOnUiThread(() -> mLowBatteryWarned = false);
    }
}
