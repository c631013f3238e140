/*
 * Stand-in for the camera maker's device client. The real client speaks the ear camera's own
 * Wi-Fi protocol, which is not to be had, so this class plays the device for the app: once
 * connected it draws its own frames (non-square, each different, with a turning angle) and pushes
 * them to the CameraCallback from its own thread until disConnect; it answers battery and version
 * commands from its own state (the battery drains a percent an answer); startOTA really fetches
 * the firmware from the URL it is given and reports the percent, as the camera does.
 */
package com.evtebex.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.evtebex.camera.callback.BatteryCallback;
import com.evtebex.camera.callback.CameraCallback;
import com.evtebex.camera.callback.OTACallback;
import com.evtebex.camera.callback.VersionCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BKCameraClient {
    public static final int CMD_START = 1;
    public static final int CMD_STOP = 2;
    public static final int CMD_BATTERY = 3;

    private static final int FRAME_WIDTH = 320;
    private static final int FRAME_HEIGHT = 240;
    private static final long FRAME_PERIOD_MS = 50;
    private static BKCameraClient instance;

    private final ExecutorService mCommands = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile Thread mFrameThread;
    private volatile Thread mOtaThread;
    private int mBattery = 80;
    private final String mVersion = "SB_FW_1.0.0";

    public static synchronized BKCameraClient getInstance() {
        if (instance == null) {
            instance = new BKCameraClient();
        }
        return instance;
    }

    public boolean isRunning() {
        return mFrameThread != null;
    }

    public synchronized void startConnect(int cmd, CameraCallback callback) {
        if (cmd != CMD_START) {
            callback.onError(ErrorCode.SEND_FAILED, new IllegalArgumentException("unknown command " + cmd));
            return;
        }
        if (mFrameThread != null) {
            return;
        }
        Thread thread = new Thread(() -> sendFrames(callback), "BKCamera-frames");
        mFrameThread = thread;
        thread.start();
    }

    public void disConnect(int cmd) {
        Thread thread;
        synchronized (this) {
            if (cmd != CMD_STOP || mFrameThread == null) {
                return;
            }
            thread = mFrameThread;
            mFrameThread = null;
        }
        try {
            thread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void sendFrames(CameraCallback callback) {
        Thread me = Thread.currentThread();
        callback.connectSuccess(true);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        for (int n = 0; mFrameThread == me; n++) {
            Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            canvas.drawColor(Color.HSVToColor(new float[]{(n * 7) % 360, 0.6f, 0.9f}));
            int x = (n * 6) % FRAME_WIDTH;
            canvas.drawRect(x, FRAME_HEIGHT / 8f, x + 40, FRAME_HEIGHT / 2f, paint);
            float angle = (n * 3) % 360 - 180;
            callback.receiveVedio(frame, angle, FRAME_WIDTH, FRAME_HEIGHT, FRAME_WIDTH);
            try {
                Thread.sleep(FRAME_PERIOD_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void startGetBattery(int cmd, BatteryCallback callback) {
        mCommands.execute(() -> {
            if (cmd != CMD_BATTERY) {
                callback.onError(ErrorCode.SEND_FAILED, new IllegalArgumentException("unknown command " + cmd));
                return;
            }
            int level;
            synchronized (this) {
                // Drains one percent an answer; an empty battery comes back full.
                mBattery = mBattery > 1 ? mBattery - 1 : 100;
                level = mBattery;
            }
            callback.receiveBattery(false, level);
        });
    }

    /**
     * The answer comes on the main thread, where the app's version callback shows it.
     */
    public void startGetVersion(VersionCallback callback) {
        mCommands.execute(() -> mMainHandler.post(() -> callback.onGetVersion(mVersion)));
    }

    public synchronized boolean startOTA(String url, int port, OTACallback callback) {
        if (mOtaThread != null) {
            return false;
        }
        mOtaThread = new Thread(() -> {
            try {
                fetchFirmware(url, callback);
            } catch (IOException e) {
                callback.onError(ErrorCode.OTA_FAILED, e);
            } finally {
                mOtaThread = null;
            }
        }, "BKCamera-ota");
        mOtaThread.start();
        return true;
    }

    private void fetchFirmware(String url, OTACallback callback) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            long total = conn.getContentLengthLong();
            long loaded = 0;
            int lastPercent = -1;
            byte[] buf = new byte[4096];
            try (InputStream in = conn.getInputStream()) {
                for (int len; (len = in.read(buf)) != -1; ) {
                    loaded += len;
                    int percent = total > 0 ? (int) (loaded * 99 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        callback.onPercent(percent);
                    }
                }
            }
            if (total > 0 && loaded != total) {
                throw new IOException("firmware truncated: " + loaded + " of " + total);
            }
            callback.onPercent(100);
        } finally {
            conn.disconnect();
        }
    }
}
