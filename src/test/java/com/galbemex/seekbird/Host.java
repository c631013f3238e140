package com.galbemex.seekbird;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.evtebex.camera.ErrorCode;
import com.evtebex.camera.callback.BatteryCallback;
import com.galbemex.seekbird.helper.WiFiCameraHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the host (the phone and the user) tells the app in the tests.
 */
final class Host {
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The phone joins the Wi-Fi of this name (null: no Wi-Fi) and the connectivity broadcast goes out. */
    static void wifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress()); // this machine
        }
        shadowOf(app().getSystemService(WifiManager.class)).setConnectionInfo(info);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the given time pass, on the wall clock and on the main thread's clock alike. */
    static void settle(long ms) throws InterruptedException {
        for (long i = 0; i < ms; i += 20) {
            Thread.sleep(20);
            idle(20);
        }
    }

    /** Lets time pass until done holds, for up to ten seconds. */
    static void settleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            settle(20);
        }
    }

    static String toastText() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    /** The screens drop clicks within 500 ms of the last, by the wall clock. */
    static void pastDebounce() throws InterruptedException {
        Thread.sleep(510);
    }

    /** The next screen the activity started (a system one by its action), past permission requests. */
    static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    /** The camera's battery level, as the camera answers it now. */
    static int cameraBattery() throws Exception {
        CompletableFuture<Integer> level = new CompletableFuture<>();
        WiFiCameraHelper.getInstance().getBattery(new BatteryCallback() {
            @Override
            public void receiveBattery(boolean isCharge, int percent) {
                level.complete(percent);
            }

            @Override
            public void onError(ErrorCode errorCode, Exception exception) {
                level.completeExceptionally(exception);
            }
        });
        return level.get(5, TimeUnit.SECONDS);
    }
}
