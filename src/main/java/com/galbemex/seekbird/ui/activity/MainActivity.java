/*
 * Main screen that checks whether the phone is on the product's Wi-Fi hotspot, shows the connected
 * or not-connected panel, and routes taps to the settings, album, video and help screens. init
 * registers a connectivity broadcast receiver. Each broadcast re-runs the SSID check and, when any
 * network is up, requests a Wi-Fi network with internet capability and binds the process to it
 * once it is available. onStart re-checks the SSID and schedules battery polling, and onStop
 * cancels it. onDestroy releases the receiver, the network request and the camera link. The public
 * static isConnProduct flag holds the last connection verdict.
 */
package com.galbemex.seekbird.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtebex.camera.ErrorCode;
import com.evtebex.camera.callback.BatteryCallback;
import com.blankj.utilcode.util.NetworkUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.galbemex.common.util.LogUtils;
import com.galbemex.seekbird.R;
import com.galbemex.seekbird.SeekBirdApp;
import com.galbemex.seekbird.base.BaseActivity;
import com.galbemex.seekbird.helper.ImmersionBarHelper;
import com.galbemex.seekbird.helper.PermissionInterceptor;
import com.galbemex.seekbird.helper.WiFiCameraHelper;
import com.galbemex.seekbird.ui.dialog.ConnectTipsDialog;
import com.galbemex.seekbird.utils.BaseTools;
import com.galbemex.seekbird.utils.BatteryRequestUtil;
import com.galbemex.seekbird.utils.HandlerUtil;

import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    /**
     * 未连接网络
     */
    private static final int NETWORK_NONE = -1;
    /**
     * Codes returned by getNetWorkState. The receiver only tests the result against NETWORK_NONE,
     * so Wi-Fi and mobile are handled the same way there.
     */
    private static final int NETWORK_MOBILE = 0;
    private static final int NETWORK_WIFI = 1;

    /**
     * Written only inside the UI runnable posted by connProductStatus: true after a matching SSID,
     * false otherwise.
     */
    public static boolean isConnProduct = false;

    private ImageView more_iv;
    private TextView title_tv;
    private ImageView product_iv;

    private LinearLayout product_ll;
    private TextView wifiName_tv;
    private TextView connProduct_tv;
    private LinearLayout wifiNone_ll;
    private LinearLayout wifiConn_ll;
    private TextView connProduct_help;

    /**
     * Created on the first connect tap made while not on a product hotspot, then reused for later
     * taps.
     */
    private ConnectTipsDialog connectTipsDlg = null;
    // The Wi-Fi request of the latest connectivity broadcast; each new one replaces it.
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    /**
     * Time in ms of the last click that onClick accepted. The starting value of 0 lets the first
     * click through, because the difference is then huge.
     */
    private long mLastClickTime = 0;

    private String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    //判断系统定位服务是否开启
    public boolean isLocationEnabled() {
        // From API 19 the single LOCATION_MODE setting decides, and a missing setting counts as
        // off. Older systems store the allowed providers in a string, where a null or empty value
        // means location is off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        title_tv = findViewById(R.id.title_tv);
        more_iv = findViewById(R.id.more_iv);
        product_iv = findViewById(R.id.product_iv);
        product_ll = findViewById(R.id.product_ll);
        wifiName_tv = findViewById(R.id.wifiName_tv);
        connProduct_tv = findViewById(R.id.connProduct_tv);
        wifiNone_ll = findViewById(R.id.wifiNone_ll);
        wifiConn_ll = findViewById(R.id.wifiConn_ll);
        connProduct_help = findViewById(R.id.connProduct_help);

        more_iv.setOnClickListener(this);
        product_iv.setOnClickListener(this);
        product_ll.setOnClickListener(this);
        connProduct_tv.setOnClickListener(this);
        connProduct_help.setOnClickListener(this);

        // Registered here and unregistered in onDestroy, so broadcasts are handled for the
        // activity's whole life, not only while it is visible.
        registerNetStateReceiver();
    }

    @Override
    protected void initData() {
        LogUtils.LOGD(TAG, "initData: To request permission.");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.LOGD(TAG, "onStart.");
        // Refreshes the panels every time the screen becomes visible, because the Wi-Fi may have
        // changed while another screen was on top.
        checkConnectStatus();
        // Battery polling starts 2000 ms after onStart. onStop drops the pending start if it runs
        // inside that window.
        HandlerUtil.getInstance().postDelayed(mStartBatteryPolling, 2000L);
    }

    @Override
    protected void onStop() {
        LogUtils.LOGD(TAG, "onStop.");
        // Cancels the delayed start first, then stops polling that may already be running.
        HandlerUtil.getInstance().removeCallbacks(mStartBatteryPolling);
        BatteryRequestUtil.getInstance().stop();
        super.onStop();
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBarHelper.create(getAct()).initTitle(R.id.titleBar);
    }

    @Override
    protected void onResume() {
        LogUtils.LOGD(TAG, "111111111111111111onResume.");
        super.onResume();
    }

    @Override
    protected void onPause() {
        LogUtils.LOGD(TAG, "onPause.");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtils.LOGD(TAG, "onDestroy.");
        super.onDestroy();
        // Releases the receiver and the last Wi-Fi request made by mNetStateReceiver, then drops
        // the camera connection and resets the battery state kept in HandlerUtil.
        unregisterNetStateReceiver();
        if (mNetworkCallback != null) {
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(mNetworkCallback);
        }
        WiFiCameraHelper.getInstance().disConnect();
        HandlerUtil.getInstance().batteryStatusReset();
    }

    //检查网络是否属于我们的产品热点。显示处于连接或者未连接状态。
    private void checkConnectStatus() {
        LogUtils.LOGD(TAG, "checkConnectStatus: Enter.");

        LogUtils.LOGD(TAG, "checkConnectStatus: wifi is connected.");
        // A null SSID falls through to the not-connected branch below.
        String curWifi = BaseTools.getConnectWifiSsid(this);
        LogUtils.LOGD(TAG, "checkConnectStatus: curWifi-> " + curWifi);

        // Containing either of the two product markers anywhere in the SSID is enough; any suffix
        // after the marker is accepted.
        if (curWifi != null && (curWifi.contains("SeekBird-") || curWifi.contains("ZhiWan"))) {
            connProductStatus(true);
        } else {
            connProductStatus(false);
        }
    }

    private void connProductStatus(boolean isOk) {
        LogUtils.LOGD(TAG, "connProductStatus: isOk = " + isOk);

        // Stores the verdict in HandlerUtil at once, ahead of the posted UI update.
        HandlerUtil.getInstance().setConnStatus(isOk);

        // The panel switch and the isConnProduct write happen in the same runnable, so the flag
        // always matches the visible panel.
        SeekBirdApp.handlerUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isOk) {
                    wifiConn_ll.setVisibility(View.VISIBLE);
                    wifiNone_ll.setVisibility(View.GONE);

                    // The displayed name comes from NetworkUtils, not from the SSID checked
                    // earlier. When it is empty, a generic tip string is shown instead.
                    String ssid = NetworkUtils.getSSID();
                    if (!TextUtils.isEmpty(ssid)) {
                        wifiName_tv.setText(getString(R.string.wifi_name) + ssid);
                    } else {
                        wifiName_tv.setText(R.string.wifi_name_tips);
                    }
                    connProduct_tv.setText(R.string.start);
                    isConnProduct = true;
                } else {
                    wifiConn_ll.setVisibility(View.GONE);
                    wifiNone_ll.setVisibility(View.VISIBLE);

                    connProduct_tv.setText(R.string.connect_product);
                    isConnProduct = false;
                }
            }
        });
    }

    private void refreshBatteryStatus(boolean isOk, boolean chargeing, int battery) {
        LogUtils.LOGD(TAG, "refreshBatteryStatus: isOk = " + isOk + ", chargeing = " + chargeing + ", battery = " + battery);
    }

    @Override
    public void onClick(View v) {
        // Debounce: clicks within 500 ms of the last accepted click on any of these views are
        // dropped.
        if (System.currentTimeMillis() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = System.currentTimeMillis();

        // product_ll opens the video screen directly, after resetting VideoActivity's lock, with
        // no SSID or permission check. connProduct_tv reaches the same screen only after the
        // checks below.
        switch (v.getId()) {
            case R.id.more_iv:
                startActivity(new Intent(getAct(), SettingActivity.class));
                break;

            case R.id.product_iv:
                startActivity(new Intent(getAct(), AlbumShowActivity.class));
                break;

            case R.id.product_ll:
                VideoActivity.resetLock();
                startActivity(new Intent(getAct(), VideoActivity.class));
                break;

            case R.id.connProduct_tv:
                XXPermissions.with(this)
                        .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                        .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        .interceptor(new PermissionInterceptor("网络权限：用于下载/上传相关配置信息。\n" +
                                "位置权限：用于获取当前连接的Wifi \n" +
                                "获取用户安装的应用权限：用于获取本地视频播放器\n" +
                                "存储权限：您可在开启文件读取/上传的权限后使用对应功能对手机内的文件进行编辑处理。"))
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // With only some permissions granted the flow ends here, and the
                                // user must tap again.
                                if (!all) {
                                    return;
                                }
                                // Location services must be switched on as well as the permission
                                // being granted. Otherwise the flow stops at the system location
                                // settings, opened with request code 887.
                                if (!isLocationEnabled()) {
                                    //跳转到系统定位设置
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(intent, 887);
                                } else {
                                    // The SSID may have become readable only with this grant.
                                    checkConnectStatus();
                                    if (isConnProduct) {
                                        VideoActivity.resetLock();
                                        startActivity(new Intent(getAct(), VideoActivity.class));
                                    } else {
                                        if (connectTipsDlg == null) {
                                            connectTipsDlg = new ConnectTipsDialog(getAct());
                                        }
                                        connectTipsDlg.show();
                                    }
                                }
                            }
                        });
                break;

            case R.id.connProduct_help:
                ConnectHelpActivity.start(getAct());
                break;

            default:
                break;
        }
    }

    private void unregisterNetStateReceiver() {
        unregisterReceiver(mNetStateReceiver);
    }

    private void registerNetStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered at runtime, so CONNECTIVITY_ACTION reaches this receiver while the activity
        // exists.
        registerReceiver(mNetStateReceiver, filter);
    }

    private final BroadcastReceiver mNetStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The SSID check runs on every broadcast, before the action is tested, so any network
            // change refreshes the panels.
            checkConnectStatus();
            // Exceptions in the request setup below are caught and printed instead of propagating
            // out of onReceive.
            try {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // Example: with only mobile data up, getNetWorkState returns 0. That still
                    // passes the test below and triggers the Wi-Fi request.
                    final int networkState = getNetWorkState(context);
                    Log.i(TAG, "networkState:" + networkState);
                    // Any connected Wi-Fi or mobile network goes on.
                    if (networkState != NETWORK_NONE) {
                        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            NetworkRequest.Builder builder = new NetworkRequest.Builder();
                            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                            // Each connectivity broadcast releases the previous request before it
                            // registers a new one; onDestroy releases the last.
                            if (mNetworkCallback != null) {
                                connectivityManager.unregisterNetworkCallback(mNetworkCallback);
                            }
                            // The request stays active until it is unregistered. The callback is
                            // stored in the same expression so that the next broadcast or
                            // onDestroy can release it.
                            connectivityManager.requestNetwork(builder.build(), mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                                @Override
                                public void onAvailable(Network network) {
                                    super.onAvailable(network);
                                    try {
                                        Log.i(TAG, "network:" + network.toString());
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            // From API 23, binding routes the whole process's
                                            // default traffic over this Wi-Fi network. Any failure
                                            // is only logged.
                                            connectivityManager.bindProcessToNetwork(network);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };


    /**
     * 获取网络的连接状态
     */
    public static int getNetWorkState(Context context) {
        // Starts at NETWORK_NONE and changes only for a connected active network. Connected types
        // other than Wi-Fi and mobile also return NETWORK_NONE.
        int wifi_state = NETWORK_NONE;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                Log.i(TAG, "TYPE_WIFI");
                wifi_state = NETWORK_WIFI;
            } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                wifi_state = NETWORK_MOBILE;
                Log.i(TAG, "TYPE_MOBILE");
            }
        }
        return wifi_state;
    }

    private final BatteryCallback mBatteryCallback = new BatteryCallback() {
        @Override
        public void onError(ErrorCode errorCode, Exception e) {
            LogUtils.LOGD(TAG, "Battery callback onError, errorCode = " + errorCode + ", " + e.getMessage());
            // An error reports status false with level 0, and nothing is passed on to HandlerUtil.
            refreshBatteryStatus(false, false, 0);
        }

        @Override
        public void receiveBattery(boolean isChargeing, int battery) {
            LogUtils.LOGD(TAG, "Battery callback receiveBattery, chargeing = " + isChargeing + ", battery = " + battery);
            refreshBatteryStatus(true, isChargeing, battery);
            // Only successful readings are forwarded to HandlerUtil.
            HandlerUtil.getInstance().batteryHandle(isChargeing, battery);
        }
    };

    /**
     * Posted from onStart and removed in onStop. The same callback instance is passed each time
     * polling starts.
     */
    private final Runnable mStartBatteryPolling = () -> BatteryRequestUtil.getInstance().start(mBatteryCallback);
}
