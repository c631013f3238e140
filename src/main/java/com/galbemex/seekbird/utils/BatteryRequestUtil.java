/*
 * Polls the camera's battery on the main thread. start clears any running poll, stores the
 * callback and runs the request at once. The request then posts itself again every ten seconds for
 * as long as a callback is stored. stop clears the callback and the pending post, which ends the
 * chain.
 */
package com.galbemex.seekbird.utils;

import android.os.Handler;
import android.os.Looper;

import com.evtebex.camera.callback.BatteryCallback;
import com.galbemex.seekbird.helper.WiFiCameraHelper;

/**
 * Asks the camera for its battery at a steady period, from start until stop.
 */
public class BatteryRequestUtil {
    private static final long PERIOD_MS = 10000L;
    private static BatteryRequestUtil instance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BatteryCallback mCallback;

    /**
     * The request posts itself again only while a callback is set, so a run that was already
     * queued ends the chain after stop.
     */
    private final Runnable mRequest = new Runnable() {
        @Override
        public void run() {
            if (mCallback != null) {
                WiFiCameraHelper.getInstance().getBattery(mCallback);
                mHandler.postDelayed(this, PERIOD_MS);
            }
        }
    };

    public static synchronized BatteryRequestUtil getInstance() {
        if (instance == null) {
            instance = new BatteryRequestUtil();
        }
        return instance;
    }

    public void start(BatteryCallback callback) {
        // Stopping first keeps a single chain running; without it, a second start would add a
        // second ten-second loop.
        stop();
        mCallback = callback;
        // The first request runs on the caller's thread, at once.
        mRequest.run();
    }

    public void stop() {
        mCallback = null;
        mHandler.removeCallbacks(mRequest);
    }
}
