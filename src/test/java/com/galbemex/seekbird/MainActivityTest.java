/*
 * Robolectric tests that drive MainActivity through the Host helpers. Host.wifi swaps the shadow
 * Wi-Fi connection info and sends the connectivity broadcast, so the screen can be checked both at
 * start and as the network changes. The connect button is exercised through its rationale dialog,
 * the permission answers and the location setting, and the other buttons through the screens they
 * start and the 500 ms click debounce. Battery polling is measured by asking the camera for its
 * level directly. Each test that builds the activity keeps its controller, so tearDown can finish
 * the lifecycle; a test that destroys the activity itself clears the controller.
 */
package com.galbemex.seekbird;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.galbemex.seekbird.ui.activity.AlbumShowActivity;
import com.galbemex.seekbird.ui.activity.ConnectHelpActivity;
import com.galbemex.seekbird.ui.activity.MainActivity;
import com.galbemex.seekbird.ui.activity.SettingActivity;
import com.galbemex.seekbird.ui.activity.VideoActivity;
import com.galbemex.seekbird.ui.dialog.ConnectTipsDialog;
import com.galbemex.seekbird.utils.BaseTools;
import com.galbemex.seekbird.utils.HandlerUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import static com.galbemex.seekbird.Host.app;
import static com.galbemex.seekbird.Host.idle;
import static com.galbemex.seekbird.Host.nextStarted;
import static com.galbemex.seekbird.Host.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Null when a test never starts the activity or has already destroyed it. tearDown relies on
     * this to skip the lifecycle calls.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity start() {
        // setup() runs create, start, resume and visible, so the activity reads the current Wi-Fi
        // state before the test goes on.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @After
    public void tearDown() {
        // ssidRules and lowBatteryWarnsOnceUntilReset never build the activity, so there is
        // nothing to finish.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The cast assumes the view with this id is a TextView.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void wifiStateShowsAndFollowsTheBroadcast() {
        // The Wi-Fi is set before start, so this part checks the state the activity reads on
        // creation rather than one delivered by a broadcast.
        wifi("SeekBird-42");
        MainActivity main = start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.wifiConn_ll).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.wifiNone_ll).getVisibility());
        assertEquals("Wi-Fi: SeekBird-42", text(main, R.id.wifiName_tv));
        assertEquals("Start", text(main, R.id.connProduct_tv));

        // wifi() also sends the broadcast and runs the main looper, so the running screen must
        // switch views and clear the static isConnProduct flag without a restart.
        wifi("HomeNet");
        assertEquals(View.GONE, main.findViewById(R.id.wifiConn_ll).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.wifiNone_ll).getVisibility());
        assertEquals("Connect product", text(main, R.id.connProduct_tv));
        assertFalse(MainActivity.isConnProduct);
        // After three broadcasts the activity must still hold exactly one network callback, and
        // destroying it must remove that callback. The controller is cleared so tearDown does not
        // destroy the activity a second time.
        wifi("HomeNet-5G");
        ShadowConnectivityManager network = shadowOf(app().getSystemService(ConnectivityManager.class));
        assertEquals("one Wi-Fi request for all the broadcasts", 1, network.getNetworkCallbacks().size());
        controller.pause().stop().destroy();
        controller = null;
        assertEquals(0, network.getNetworkCallbacks().size());
    }

    @Test
    public void ssidRules() {
        // An underscore name such as "ZhiWan_7" counts as a camera network, but a bare "SeekBird"
        // does not. With no network the name is null and the check is false.
        wifi("ZhiWan_7");
        assertEquals("ZhiWan_7", BaseTools.getConnectWifiSsid(app()));
        assertTrue(BaseTools.isSeekBirdWifiSsid(app()));
        wifi("SeekBird"); // no dash: not a camera
        assertFalse(BaseTools.isSeekBirdWifiSsid(app()));
        wifi(null);
        assertNull(BaseTools.getConnectWifiSsid(app()));
        assertFalse(BaseTools.isSeekBirdWifiSsid(app()));
    }

    @Test
    public void batteryIsPolledTwoSecondsAfterStartUntilStop() throws Exception {
        // Each difference counts battery requests, on the expectation that every answer is one
        // step lower, taken modulo 100 so a wrap past zero still counts. For example, the 3 at 2 s
        // is the read at 1.9 s, plus the activity's first poll, plus this read.
        wifi("SeekBird-42");
        int before = Host.cameraBattery();
        start();
        idle(1900);
        assertEquals("not yet asked", 1, Math.floorMod(before - Host.cameraBattery(), 100));
        idle(100);
        int polled = Host.cameraBattery();
        assertEquals("asked at 2 s", 3, Math.floorMod(before - polled, 100));
        idle(10000);
        int again = Host.cameraBattery();
        // 2 is the activity's next poll plus this read. After stop, 30 s must add only this test's
        // own read.
        assertEquals("asked again 10 s later", 2, Math.floorMod(polled - again, 100));
        controller.pause().stop();
        idle(30000);
        int stopped = Host.cameraBattery();
        assertEquals("not asked after stop", 1, Math.floorMod(again - stopped, 100));
        // The restart and the stop 1 s later fall inside the first 2 s. The pending first poll
        // must be dropped as well, not only the repeating one.
        controller.restart();
        idle(1000);
        controller.stop(); // left within the first 2 s
        idle(30000);
        assertEquals("not asked after a quick stop", 1, Math.floorMod(stopped - Host.cameraBattery(), 100));
    }

    @Test
    public void lowBatteryWarnsOnceUntilReset() {
        // HandlerUtil is a singleton, so the warned state is reset first to keep earlier tests
        // from affecting this one.
        HandlerUtil handler = HandlerUtil.getInstance();
        handler.batteryStatusReset();
        // No toast may appear while the camera is not connected, while it is charging, or at 21 %.
        handler.setConnStatus(false);
        handler.batteryHandle(false, 10);
        handler.setConnStatus(true);
        handler.batteryHandle(true, 10);
        handler.batteryHandle(false, 21);
        assertEquals(0, ShadowToast.shownToastCount());
        // Between them, 20 % and 5 % give exactly one toast, so the warning is not repeated until
        // batteryStatusReset.
        handler.batteryHandle(false, 20);
        handler.batteryHandle(false, 5);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Camera battery low, please charge it", Host.toastText());
        handler.batteryStatusReset();
        handler.batteryHandle(false, 5);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /** Taps the connect button, confirms the rationale and answers the system dialog. */
    private void connect(MainActivity main, String... grant) {
        main.findViewById(R.id.connProduct_tv).performClick();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        // The rationale dialog is recognized by a fixed substring of its message.
        assertTrue(shadowOf(rationale).getMessage().toString().contains("位置权限"));
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // Each requested permission is answered granted only if it is listed in grant. Granted
        // ones are also granted on the application shadow, so later permission checks in the
        // activity agree with the answer.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            boolean granted = java.util.Arrays.asList(grant).contains(request.requestedPermissions[i]);
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (granted) {
                shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[i]);
            }
        }
        // The result is delivered by calling the activity's own callback with the request code it
        // used.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle(0);
    }

    private static void locationOn(boolean on) {
        // Location services are switched on (high accuracy) or off through the secure
        // LOCATION_MODE setting.
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.LOCATION_MODE,
                on ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF);
    }

    @Test
    public void connectOpensLiveViewOnTheCameraWifiElseTheTips() throws Exception {
        // UNKNOWN_SSID is what the phone reports before location access is granted, so
        // isConnProduct starts false.
        wifi(WifiManager.UNKNOWN_SSID); // the phone hides the name until location is granted
        locationOn(true);
        MainActivity main = start();
        assertFalse(MainActivity.isConnProduct);
        // The connection info is swapped without a broadcast, so VideoActivity can only open if
        // the activity reads the name again after the grant.
        WifiInfo readable = ShadowWifiInfo.newInstance(); // what it reads once granted, with no broadcast
        shadowOf(readable).setSSID("SeekBird-42");
        shadowOf(app().getSystemService(WifiManager.class)).setConnectionInfo(readable);
        connect(main, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(VideoActivity.class.getName(), nextStarted(main));

        // This second part needs a non-camera network. The debounce wait keeps the click from
        // being dropped, and the permissions are already held, so no rationale should appear.
        wifi("HomeNet");
        Host.pastDebounce();
        main.findViewById(R.id.connProduct_tv).performClick(); // granted now: no rationale again
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof ConnectTipsDialog && tips.isShowing());
        // While the tips dialog is showing, nothing has been started. Confirming it opens the
        // system Wi-Fi settings, which nextStarted reports by its action.
        assertNull(nextStarted(main));
        tips.findViewById(R.id.dialog_sure_tv).performClick();
        assertFalse(tips.isShowing());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted(main));
    }

    @Test
    public void partialGrantDoesNothing() {
        // Only coarse location is granted, so neither the live view nor the tips dialog may
        // follow.
        wifi("SeekBird-42");
        locationOn(true);
        MainActivity main = start();
        connect(main, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertNull(nextStarted(main));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConnectTipsDialog);
    }

    @Test
    public void locationOffOpensLocationSettings() {
        // With location off, the grant leads to the location settings screen, started for a result
        // with request code 887.
        wifi("SeekBird-42");
        locationOn(false);
        MainActivity main = start();
        connect(main, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, opened.intent.getAction());
        assertEquals(887, opened.requestCode);
    }

    @Test
    public void otherControlsOpenTheirScreensAndFastClicksAreDropped() throws Exception {
        // The second tap comes within 500 ms of the first. The null after SettingActivity shows
        // that it started nothing.
        MainActivity main = start();
        main.findViewById(R.id.more_iv).performClick();
        main.findViewById(R.id.product_iv).performClick(); // within 500 ms: dropped
        assertEquals(SettingActivity.class.getName(), nextStarted(main));
        assertNull(nextStarted(main));
        int[] ids = {R.id.product_iv, R.id.product_ll, R.id.connProduct_help};
        Class<?>[] screens = {AlbumShowActivity.class, VideoActivity.class, ConnectHelpActivity.class};
        // ids and screens are paired by index. Each tap waits out the debounce first.
        for (int i = 0; i < ids.length; i++) {
            Host.pastDebounce();
            main.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(main));
        }
    }
}
