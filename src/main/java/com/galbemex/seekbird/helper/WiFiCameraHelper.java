/*
 * A lazily created singleton that forwards connect, disconnect, battery and version requests to
 * the shared BKCameraClient. It also runs a local HttpServer that serves an OTA file to the
 * camera. For an update, call startHttpServer first so the file is being served. Then startOTA
 * gives the camera a URL built from this phone's Wi-Fi IP, the server port and the OTA path.
 * stopHttpServer ends the serving.
 */
package com.galbemex.seekbird.helper;

import android.content.Context;
import android.util.Log;

import com.evtebex.camera.BKCameraClient;
import com.evtebex.camera.callback.BatteryCallback;
import com.evtebex.camera.callback.CameraCallback;
import com.evtebex.camera.callback.OTACallback;
import com.evtebex.camera.callback.VersionCallback;
import com.evtebex.http.HttpServer;
import com.evtebex.util.NetworkUtils;

public class WiFiCameraHelper {

    private static final String TAG = "WiFiCameraHelper";
    /**
     * Marked volatile so that the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile WiFiCameraHelper instance;

    private BKCameraClient bkCameraClient;
    private HttpServer httpServer;

    private WiFiCameraHelper() {
        bkCameraClient = BKCameraClient.getInstance();
    }

    public static WiFiCameraHelper getInstance() {
        if (instance == null) {
            synchronized (WiFiCameraHelper.class) {
                if (instance == null) {
                    instance = new WiFiCameraHelper();
                }
            }
        }
        return instance;
    }

    public void startConnect(CameraCallback callback) {
        // A second start while the client is already running is ignored and only logged.
        if (!bkCameraClient.isRunning()) {
            bkCameraClient.startConnect(BKCameraClient.CMD_START, callback);
        } else {
            Log.i(TAG, "startConnect: 正在运行，请稍后再点击");
        }
    }

    public void disConnect() {
        bkCameraClient.disConnect(BKCameraClient.CMD_STOP);
    }

    public void getBattery(BatteryCallback callback) {
        bkCameraClient.startGetBattery(BKCameraClient.CMD_BATTERY, callback);
    }

    public void getVersion(VersionCallback callback) {
        bkCameraClient.startGetVersion(callback);
    }

    public boolean startOTA(Context context, OTACallback callback) {
        return BKCameraClient.getInstance().startOTA("http://" + NetworkUtils.getWifiIpAddress(context) + ":" + HttpServer.SERVER_PORT + "/" + HttpServer.REQ_OTA_PATH, HttpServer.SERVER_PORT, callback);
    }

    public void startHttpServer(String filePath) {
        Log.d(TAG, "startHttpServer: filePath-> " + filePath);
        // The server object is created once and reused by later calls. Any exception from start or
        // setOTAFileByPath is only logged, and the method returns normally either way.
        if (httpServer == null) {
            httpServer = new HttpServer(HttpServer.SERVER_PORT);
        }
        try {
            httpServer.start();
            httpServer.setOTAFileByPath(filePath);
            Log.d(TAG, "startHttpServer: success.");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "startHttpServer: Exception, msg-> " + e.getMessage());
        }
    }

    public void stopHttpServer() {
        if (httpServer != null) {
            httpServer.stop();
        }
    }
}
