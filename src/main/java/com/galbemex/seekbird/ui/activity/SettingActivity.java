/*
 * Runs the settings screen: its rows open other screens, check for an app update or handle
 * firmware. Both update paths share one cached VersionCfg, which is fetched once with Volley as
 * JSON. The app path compares the config's version code with the installed one, downloads the APK
 * with FileDownloader and installs it. Without a product connection, the firmware path downloads
 * the image named in the config and checks its MD5. With one, it picks a stored image whose name
 * differs from the device's reported version, serves it over a local HTTP server and starts OTA.
 * One UpdateDialog, created in initData, shows progress for all three flows.
 */
package com.galbemex.seekbird.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.evtebex.camera.ErrorCode;
import com.evtebex.camera.callback.OTACallback;
import com.evtebex.camera.callback.VersionCallback;
import com.blankj.utilcode.util.AppUtils;
import com.galbemex.common.ok.dl.FileDownloader;
import com.galbemex.common.util.LogUtils;
import com.galbemex.seekbird.R;
import com.galbemex.seekbird.SeekBirdApp;
import com.galbemex.seekbird.base.BaseActivity;
import com.galbemex.seekbird.config.VersionCfg;
import com.galbemex.seekbird.helper.FileInfoHelper;
import com.galbemex.seekbird.helper.ImmersionBarHelper;
import com.galbemex.seekbird.helper.TitlebarHelper;
import com.galbemex.seekbird.helper.ToastHelper;
import com.galbemex.seekbird.helper.WiFiCameraHelper;
import com.galbemex.seekbird.ui.dialog.UpdateDialog;
import com.galbemex.seekbird.ui.dialog.UpdateTipsDialog;
import com.galbemex.seekbird.utils.BaseTools;
import com.galbemex.seekbird.utils.SPUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for every row bound in init; camera helper and downloader
 * callbacks report back through the fields below.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = SettingActivity.class.getSimpleName();

    /**
     * Rows wired to onClick in init; their view ids select the case in its switch.
     */
    private LinearLayout appUpd_ll, firmwareUpd_ll, ll_connect_help, instructions_ll, ll_tjgl, privacy_ll;
    private LinearLayout album_ll;

    private TextView appVersion_tv;
    private TextView appUpdMsg_tv;

    /**
     * Display firmware update information.
     */
    private TextView firmwareUpdMsg_tv;

    /**
     * Filled with the device firmware version when versionCallback reports it.
     */
    private TextView mTvFwVer;

    private SPUtils mSpUtils;

    /**
     * Holds the version configuration that is downloaded from the network.
     */
    private VersionCfg mVersionCfg;

    /**
     * Played on mRotateImgView only while the config request is in flight; both Volley listeners
     * stop it and hide the view.
     */
    private Animation mRotateAnimation;

    private ImageView mRotateImgView;

    /**
     * Created on the first config fetch and reused for any later fetch.
     */
    private RequestQueue mQueue;

    private boolean mIsLoadingCfg;

    /**
     * Highest APK download percentage already sent to the dialog; it is reset to 0 before each
     * download so the bar only moves forward.
     */
    private int mCurApkDownloadProgress;

    /**
     * Time of the last accepted click, in milliseconds, for the 500 ms debounce in onClick.
     */
    private long mLastClickTime = 0L;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    /**
     * mFirmwareDir is resolved here, so it is set before any click can reach the firmware methods.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        TitlebarHelper.init(getAct(), getString(R.string.setting));
        appUpdMsg_tv = findViewById(R.id.appUpdMsg_tv);
        appVersion_tv = findViewById(R.id.appVersion_tv);
        ll_connect_help = findViewById(R.id.ll_connect_help);
        firmwareUpdMsg_tv = findViewById(R.id.firmwareUpdMsg_tv);
        mTvFwVer = findViewById(R.id.firmwareVersion_tv);
        album_ll = findViewById(R.id.album_ll);
        appUpd_ll = findViewById(R.id.appUpd_ll);
        firmwareUpd_ll = findViewById(R.id.firmwareUpd_ll);
        instructions_ll = findViewById(R.id.instructions_ll);
        ll_tjgl = findViewById(R.id.ll_tjgl);
        privacy_ll = findViewById(R.id.privacy_ll);

        album_ll.setOnClickListener(this);
        appUpd_ll.setOnClickListener(this);
        firmwareUpd_ll.setOnClickListener(this);
        instructions_ll.setOnClickListener(this);
        privacy_ll.setOnClickListener(this);
        ll_connect_help.setOnClickListener(this);
        ll_tjgl.setOnClickListener(this);

        findViewById(R.id.ll_agreement).setOnClickListener(this);

        mRotateImgView = findViewById(R.id.iv_rotate);
        mRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_circle_rotate);
        mFirmwareDir = FileInfoHelper.getFirmwareFileDir(this);
    }

    /**
     * The device firmware version arrives later in versionCallback; updateDialog is created here
     * and used by the download and OTA paths afterwards.
     */
    @Override
    protected void initData() {
        appVersion_tv.setText(("V" + AppUtils.getAppVersionName()));
        WiFiCameraHelper.getInstance().getVersion(versionCallback);
        updateDialog = new UpdateDialog(getAct());
        mSpUtils = SPUtils.getInstance(this);
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBarHelper.create(getAct()).initColorTitle(R.color.c_FFFFFF);
    }

    /**
     * Directory for firmware images: downloadFW writes into it, checkAndDownloadFw prunes it and
     * firmwareUpd serves from it.
     */
    private String mFirmwareDir;

    /**
     * Reuses a stored image only when its file name equals the config's firmware version and its
     * MD5 matches FirmwareMD5. Any other file in the directory is deleted. Example: with files old
     * and new and a config version of new, only new is kept; if its hash differs, downloadFW
     * fetches it again.
     */
    private void checkAndDownloadFw() {
        String newVersion = mVersionCfg.getFirmwareVer();
        // Without a version name there is no file name to compare against or to save under.
        if (TextUtils.isEmpty(newVersion)) {
            ToastHelper.show("Pls check configuration");
            return;
        }
        boolean isFwReady = false;
        File dirFile = new File(mFirmwareDir);
        // listFiles returns null when the directory is missing or unreadable, and that case falls
        // through to a fresh download.
        File[] existFiles = dirFile.listFiles();
        if (existFiles != null && existFiles.length > 0) {
            for (File f : existFiles) {
                if (f.isFile() && f.getName().equals(newVersion)) {
                    // The hash is compared both lowercased and as returned, so a config value in
                    // lower case or in md5sum's own case both match.
                    String md5 = BaseTools.md5sum(f.getAbsolutePath());
                    if (!TextUtils.isEmpty(md5)) {
                        String lowerMd5 = md5.toLowerCase();
                        LogUtils.LOGD(TAG, "checkAndDownloadFw: md5-> " + md5);
                        if (lowerMd5.equals(mVersionCfg.getFirmwareMd5()) || md5.equals(mVersionCfg.getFirmwareMd5())) {
                            isFwReady = true;
                            ToastHelper.show(getString(R.string.firmware_download_success));
                        }
                    }
                } else {
                    // Files with any other name, and directories, are removed; a failed delete is
                    // only logged.
                    if (!f.delete()) {
                        LogUtils.LOGE(TAG, "checkAndDownloadFw: Delete failed, " + f.getName());
                    }
                }
            }
        }
        if (isFwReady) {
            ToastHelper.show(getString(R.string.firmware_download_success));
        } else {
            downloadFW();
        }
    }

    /**
     * Downloads the version config if it is not loaded yet, then starts the app update
     * (type 0) or the firmware check (any other type).
     */
    private void loadingVersionCfg(int updType) {
        // A cached config skips the network; it is cleared only when a response fails to parse.
        if (mVersionCfg != null) {
            LogUtils.LOGD(TAG, "loadingVersionCfg: Version cfg already download.");
            if (updType == 0) {
                appUpd();
            } else {
                checkAndDownloadFw();
            }
            return;
        }
        // Now to get the file.
        String curWifi = BaseTools.getConnectWifiSsid(this);
        LogUtils.LOGD(TAG, "loadingVersionCfg: curWifi-> " + curWifi);
        // When the joined Wi‑Fi SSID contains either of two fixed substrings, no fetch is tried
        // and a tip toast is shown instead.
        if ((curWifi != null) && ((curWifi.contains("SeekBird-")) || (curWifi.contains("ZhiWan")))) {
            ToastHelper.show(getString(R.string.conntect_internet_tips));
            return;
        }

        LogUtils.LOGD(TAG, "loadingVersionCfg: Now to download cfg file.");
        // Progress is shown while the config file is loading.
        mRotateImgView.setVisibility(View.VISIBLE);
        mRotateImgView.startAnimation(mRotateAnimation);
        mIsLoadingCfg = true;
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(this);
        }
        // The JSON config supplies AppVersionCode, AppUrl, FirmwareVersion, FirmwareUrl and
        // FirmwareMD5. Volley delivers both listeners on the main thread, so views are touched
        // directly.
        JsonObjectRequest request = new JsonObjectRequest("https://downloads.example/app/config-android.json", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    mRotateImgView.clearAnimation();
                    mRotateImgView.setVisibility(View.INVISIBLE);
                    LogUtils.LOGD(TAG, "onResponse: cfg file. " + response.toString());
                    // A config already set by an earlier response is kept, and this response then
                    // starts no update step.
                    if (mVersionCfg == null) {
                        mVersionCfg = new VersionCfg();
                        mVersionCfg.setAppVerCode(response.getInt("AppVersionCode"));
                        mVersionCfg.setAppUrl(response.getString("AppUrl"));
                        // The firmware version doubles as the file name under mFirmwareDir, used
                        // by downloadFW and by the OTA error cleanup.
                        mFirmwareFileName = response.getString("FirmwareVersion");
                        mVersionCfg.setFirmwareVer(mFirmwareFileName);
                        mVersionCfg.setFirmwareUrl(response.getString("FirmwareUrl"));
                        mVersionCfg.setFirmwareMd5(response.getString("FirmwareMD5"));
                        mIsLoadingCfg = false;

                        if (updType == 0) {
                            appUpd();
                        } else {
                            checkAndDownloadFw();
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.LOGE(TAG, "JSONException: msg-> " + e.getMessage());
                    e.printStackTrace();
                    // An incomplete config is dropped, so the next tap fetches it again.
                    mVersionCfg = null;
                    mIsLoadingCfg = false;
                    ToastHelper.show(getString(R.string.download_failed_tips));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.LOGE(TAG, "VolleyError: " + error.getMessage());
                mRotateImgView.clearAnimation();
                mRotateImgView.setVisibility(View.INVISIBLE);
                mIsLoadingCfg = false;
                ToastHelper.show(getString(R.string.download_failed_tips));
            }
        });
        // Volley waits 2000 ms, retries once, and with multiplier 1 the retry's timeout grows to
        // 4000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(2000, 1, 1));
        mQueue.add(request);
    }

    /**
     * Offers an update only when the config's version code is greater than the installed
     * versionCode; otherwise the up-to-date toast appears. Example: config 42 against installed 41
     * opens UpdateTipsDialog, while 41 against 41 does not.
     */
    private void appUpd() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (mVersionCfg.getAppVerCode() > info.versionCode) {
                UpdateTipsDialog dialog = new UpdateTipsDialog(getAct());
                dialog.setVersionInfo(mVersionCfg.getAppVerName(), mVersionCfg.getAppPrompt());
                dialog.setDialogCallback(new UpdateTipsDialog.DialogCallback() {
                    @Override
                    public void onUpdClick() {
                        // The progress dialog is reset to 0 and shown before the download starts,
                        // so it is visible when FileDownloader reports progress.
                        SettingActivity.this.updateDialog.setVersionInfo(mVersionCfg.getAppVerName());
                        SettingActivity.this.updateDialog.setProgressInfo(0);
                        SettingActivity.this.updateDialog.show();
                        // The APK goes into the app's external files directory under fw and is
                        // named by version code, e.g. 42.apk.
                        File apkDir = new File(getExternalFilesDir(null), "fw");
                        if (!apkDir.exists()) {
                            apkDir.mkdirs();
                        }
                        // mkdirs can fail, so existence is checked again; if the directory is
                        // still absent, only an error is logged and nothing is downloaded.
                        if (apkDir.exists()) {
                            final File apkFile = new File(apkDir, mVersionCfg.getAppVerCode() + ".apk");
                            mCurApkDownloadProgress = 0;
                            FileDownloader.dl(
                                    mVersionCfg.getAppUrl(), apkFile, false, new FileDownloader.DownloadListener() {
                                        @Override
                                        public void onStart() {
                                            LogUtils.LOGD(TAG, "onStart() called");
                                        }

                                        @Override
                                        public void onProgress(long currentCount, long sumCount) {
                                            LogUtils.LOGD(TAG, "onProgress(): " + currentCount + "/" + sumCount);
                                            // The percentage uses long math before the cast: 2,350
                                            // of 10,000 bytes gives 235,000 / 10,000 = 23.
                                            int curProgress = (int) (currentCount * 100 / sumCount);
                                            // Only a higher percentage is posted to the UI thread,
                                            // so repeated values cause no redraw.
                                            if (curProgress > mCurApkDownloadProgress) {
                                                mCurApkDownloadProgress = curProgress;
                                                SeekBirdApp.handlerUtil.runOnUiThread(() -> SettingActivity.this.updateDialog.setProgressInfo(mCurApkDownloadProgress));
                                            }
                                        }

                                        @Override
                                        public void onSuccess(File file) {
                                            LogUtils.LOGD(TAG, "onSuccess() called with: file = [" + file + "]");
                                            SeekBirdApp.handlerUtil.runOnUiThread(() -> {
                                                SettingActivity.this.updateDialog.dismiss();
                                                // Install runs on the UI thread with the apkFile
                                                // captured above, after the dialog closes.
                                                BaseTools.install(SettingActivity.this, apkFile);
                                            });
                                        }

                                        @Override
                                        public void onFailure(String msg) {
                                            LogUtils.LOGD(TAG, "onFailure() called with: error = [" + msg + "]");
                                            SeekBirdApp.handlerUtil.runOnUiThread(() -> {
                                                SettingActivity.this.updateDialog.dismiss();
                                                ToastHelper.show(getString(R.string.download_failed_tips));
                                            });
                                        }
                                    });
                        } else {
                            LogUtils.LOGE(TAG, "APK download dir not exist.");
                        }
                    }
                });
                dialog.show();
            } else {
                ToastHelper.show(getString(R.string.latest_tips));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks within 500 ms of the last accepted one are dropped. Example: taps at 1,000 ms and
        // 1,300 ms run once; each accepted click resets the timestamp.
        if ((System.currentTimeMillis() - mLastClickTime) < 500) {
            return;
        }
        mLastClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.appUpd_ll:
                loadingVersionCfg(0);
                break;
            case R.id.firmwareUpd_ll:
                firmwareUpd();
                break;

            case R.id.album_ll:
                startActivity(new Intent(getAct(), AlbumShowActivity.class));
                break;
            case R.id.privacy_ll:
                // Privacy opens PrivacyActivity with type 0 only when isSeekBirdWifiSsid returns
                // false; otherwise a Wi‑Fi tip toast is shown.
                if (!BaseTools.isSeekBirdWifiSsid(this)) {
                    Intent intent = new Intent(getAct(), PrivacyActivity.class);
                    intent.putExtra("type",0);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.wifi_internet_tips, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_connect_help:
                ConnectHelpActivity.start(getAct());
                break;
            case R.id.instructions_ll:
                startActivity(new Intent(getAct(), InstructionsActivity.class));
                break;
            case R.id.ll_tjgl:
                ManagementActivity.start(getAct());
                break;
            case R.id.ll_agreement:
                // Same check as the privacy row, but PrivacyActivity gets type 1.
                if (!BaseTools.isSeekBirdWifiSsid(this)) {
                    Intent intent = new Intent(getAct(), PrivacyActivity.class);
                    intent.putExtra("type",1);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.wifi_internet_tips, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Connected to a product, it pushes a stored image to the device; otherwise it goes to the
     * download path through loadingVersionCfg(1).
     */
    private void firmwareUpd() {
        LogUtils.LOGD(TAG, "firmwareUpd: Enter.");
        LogUtils.LOGD(TAG, "firmwareUpd: mCurFirmwareVersion-> " + mCurFirmwareVersion);
        if (MainActivity.isConnProduct) {
            // The device version must have arrived through versionCallback, since it decides which
            // stored file counts as new.
            if (mCurFirmwareVersion == null) {
                ToastHelper.show("Get device FW version failed.");
                return;
            }
            // First check if there an FW be downloaded.
            File firmwareFile = null;
            File fwDir = new File(mFirmwareDir);
            if (fwDir.exists() && fwDir.isDirectory()) {
                File[] files = fwDir.listFiles();
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        LogUtils.LOGD(TAG, "file-> " + f.getName());
                        // The first file whose name differs from the device version is taken, and
                        // listFiles has no defined order. Example: with device V1.2 and stored
                        // V1.3, V1.3 is served; if only V1.2 is stored, the no-update toast
                        // appears.
                        if (!mCurFirmwareVersion.equals(f.getName())) {
                            firmwareFile = f;
                            break;
                        }
                    }
                }
            }
            if (firmwareFile == null) {
                ToastHelper.show(getString(R.string.newest_firmware_no_update));
                return;
            }
            LogUtils.LOGD(TAG, "Now to startHttpServer.");
            // Recorded so that an OTA error deletes this file.
            mFirmwareFileName = firmwareFile.getName();
            // The HTTP server is started with the image path before startOTA is called; onDestroy
            // stops it.
            WiFiCameraHelper.getInstance().startHttpServer(firmwareFile.getAbsolutePath());
            boolean result = WiFiCameraHelper.getInstance().startOTA(getAct(), mOtaCallback);
            // OTA shows text rather than a bar, so the bar is hidden and the version is taken from
            // the file name.
            updateDialog.setProgressBarVisible(false);
            updateDialog.setVersionInfo(firmwareFile.getName());
            LogUtils.LOGD(TAG, "startOTA: result = " + result);
            // Only a started OTA shows the dialog and arms the timeout; a false result just
            // dismisses it.
            if (result) {
                updateDialog.setDlgInfo(getString(R.string.upgrade_tips));
                updateDialog.show();
                // The dialog is dismissed after a fixed 20 s, whether or not onPercent reported
                // 100; a failure reported by onError cancels it.
                appUpdMsg_tv.postDelayed(mOtaTimeout, 20000);
            } else {
                updateDialog.dismiss();
            }
        } else {
            loadingVersionCfg(1);
        }
    }


    /**
     * Null until versionCallback delivers a version; firmwareUpd will not push an image while it
     * is null.
     */
    private String mCurFirmwareVersion = null;

    /**
     * Name of the firmware file under mFirmwareDir for the current flow, set from the config's
     * FirmwareVersion or from the file picked for OTA.
     */
    private String mFirmwareFileName = null;

    /**
     * Fills mCurFirmwareVersion and the version text; on error only a toast appears and the stored
     * version stays as it was.
     */
    private final VersionCallback versionCallback = new VersionCallback() {
        @Override
        public void onGetVersion(String version) {
            LogUtils.LOGD(TAG, "Fireware callback onGetVersion, version-> " + version);
            mCurFirmwareVersion = version;
            mTvFwVer.setText(version);
        }

        @Override
        public void onError(ErrorCode errorCode, Exception msg) {
            LogUtils.LOGD(TAG, "Fireware callback onError, errorCode = " + errorCode + ", msg-> " + msg.getMessage());
            ToastHelper.show(getString(R.string.get_firmware_version_failed));
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the local HTTP server that firmwareUpd may have started.
        WiFiCameraHelper.getInstance().stopHttpServer();
    }

    /**
     * Created in initData and shared by the APK download, the firmware download and the OTA flow.
     */
    private UpdateDialog updateDialog = null;

    /**
     * Posted 20 s after a started OTA; it reports success and closes the dialog unless onError
     * removed it first.
     */
    private final Runnable mOtaTimeout = () -> {
        ToastHelper.show(getString(R.string.update_success_reconnect_dev));
        updateDialog.dismiss();
    };


    /**
     * Saves the image as mFirmwareDir/mFirmwareFileName and checks its MD5 once finished; a
     * mismatch deletes the file and shows the failure toast.
     */
    private void downloadFW() {
        LogUtils.LOGD(TAG, "downloadFW: Enter.");
        File firmwareFile = new File(mFirmwareDir, mFirmwareFileName);
        // The name comes from the downloaded config, so a name that resolves outside the firmware
        // directory, such as ../x, is refused before any write.
        if (!isInsideDir(new File(mFirmwareDir), firmwareFile)) {
            LogUtils.LOGE(TAG, "downloadFW: Invalid firmware file name, " + mFirmwareFileName);
            ToastHelper.show(getString(R.string.firmware_download_failded));
            return;
        }
        updateDialog.setDlgTitle(getString(R.string.firmware_downloading));
        updateDialog.setVersionInfo(mVersionCfg.getFirmwareVer());
        FileDownloader.dl(mVersionCfg.getFirmwareUrl(), firmwareFile, false, new FileDownloader.DownloadListener() {
            // Last logged multiple of ten for this download, so each 10% step is logged once.
            private int mLastPercent = -1;

            @Override
            public void onStart() {
                LogUtils.LOGD(TAG, "downloadFW: onStart() called");
                SeekBirdApp.handlerUtil.runOnUiThread(() -> {
                    updateDialog.setProgressBarVisible(true);
                    SettingActivity.this.updateDialog.show();
                });
            }

            @Override
            public void onProgress(long currentCount, long sumCount) {
                int curProgress = (int) (currentCount * 100L / sumCount);
                // Only values such as 0, 10 and 20 are logged, each once; every call still posts
                // its percentage to the dialog.
                if (curProgress % 10 == 0) {
                    if (mLastPercent != curProgress) {
                        mLastPercent = curProgress;
                        LogUtils.LOGD(TAG, "downloadFW: onProgress percent-> " + curProgress);
                    }
                }
                SeekBirdApp.handlerUtil.runOnUiThread(() -> SettingActivity.this.updateDialog.setProgressInfo(curProgress));
            }

            @Override
            public void onSuccess(File file) {
                LogUtils.LOGD(TAG, "downloadFW: onSuccess() called with: file = [" + file + "]");
                // The MD5 runs here on the download thread, so hashing a large image does not
                // block the UI.
                String fileMd5 = BaseTools.md5sum(file.getAbsolutePath());
                SeekBirdApp.handlerUtil.runOnUiThread(() -> {
                    SettingActivity.this.updateDialog.dismiss();
                    if (!TextUtils.isEmpty(fileMd5)) {
                        String lowerMd5 = fileMd5.toLowerCase();
                        LogUtils.LOGD(TAG, "downloadFW: onSuccess(), md5-> " + fileMd5);
                        // Accepted when either the lowercased or the raw hash equals FirmwareMD5;
                        // when md5sum returns empty, the dialog closes with no toast.
                        if (!lowerMd5.equals(mVersionCfg.getFirmwareMd5()) && !fileMd5.equals(mVersionCfg.getFirmwareMd5())) {
                            ToastHelper.show(getString(R.string.firmware_download_failded));
                            file.delete();
                        } else {
                            ToastHelper.show(getString(R.string.firmware_download_success));
                        }
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                LogUtils.LOGD(TAG, "downloadFW: onFailure() called with: error = [" + msg + "]");
                SeekBirdApp.handlerUtil.runOnUiThread(() -> {
                    SettingActivity.this.updateDialog.dismiss();
                    ToastHelper.show(getString(R.string.firmware_download_failded));
                });
            }
        });
    }


    /**
     * Progress below 100 updates the dialog, while 100 or more closes it with the reconnect toast.
     * Both callbacks move to the UI thread through SeekBirdApp.handlerUtil.
     */
    private final OTACallback mOtaCallback = new OTACallback() {
        @Override
        public void onPercent(final int percent) {
            LogUtils.LOGD(TAG, "onPercent: " + percent);
            SeekBirdApp.handlerUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (percent < 100) {
                        updateDialog.setProgressInfo(percent);
                    } else {
                        updateDialog.dismiss();
                        ToastHelper.show(getString(R.string.update_success_reconnect_dev));
                    }
                }
            });
        }

        @Override
        public void onError(ErrorCode error, Exception msg) {
            LogUtils.LOGD(TAG, "onError:  errorCode-> " + error + ", ExceptionMsg-> " + msg.getMessage());
            SeekBirdApp.handlerUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cancels the pending 20 s success message before the failure is reported.
                    appUpdMsg_tv.removeCallbacks(mOtaTimeout);
                    File file = new File(mFirmwareDir, mFirmwareFileName);
                    // The file is removed only if the recorded name resolves inside mFirmwareDir
                    // and exists, so the failed image is not picked again.
                    if (isInsideDir(new File(mFirmwareDir), file) && file.exists()) {
                        file.delete();
                    }
                    if (updateDialog.isShowing()) {
                        updateDialog.dismiss();
                    }
                    SettingActivity.this.showDialog(SettingActivity.this, getString(R.string.upgrade_firmware_failed));
                }
            });
        }
    };

    /**
     * Compares canonical paths, which resolve .. and symbolic links. The trailing separator keeps
     * a sibling such as /data/fw2 from matching /data/fw. Any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds a light-themed alert that can only be closed with its confirm button; the button's
     * listener is null, so the button just dismisses the alert.
     */
    private void showDialog(Activity activity, String err) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage(err);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.confirm, null);
        builder.show();
    }
}
