/*
 * Shows a live square video feed from a Wi-Fi camera and lets the user take still pictures and
 * record MP4 clips from it. onResume starts the camera stream with cameraCallback. Each frame is
 * cropped to a square, mirrored or zoomed for display, and then either saved as a picture, or
 * drawn on the view and fed to BitmapOperatingManager while recording. mHandler runs timer
 * updates, mask timing and disconnect handling on the main thread. Battery polling starts two
 * seconds after onStart, and onStop disconnects the camera, stops polling and unregisters the
 * network receiver that closes the screen when the phone leaves the camera network.
 */
package com.galbemex.seekbird.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.evtebex.CameraImageView;
import com.evtebex.camera.ErrorCode;
import com.evtebex.camera.callback.BatteryCallback;
import com.evtebex.camera.callback.CameraCallback;
import com.galbemex.common.util.FileUtils;
import com.galbemex.common.util.LogUtils;
import com.galbemex.seekbird.R;
import com.galbemex.seekbird.SeekBirdApp;
import com.galbemex.seekbird.base.BaseActivity;
import com.galbemex.seekbird.helper.FileInfoHelper;
import com.galbemex.seekbird.helper.ImmersionBarHelper;
import com.galbemex.seekbird.helper.ToastHelper;
import com.galbemex.seekbird.helper.WiFiCameraHelper;
import com.galbemex.seekbird.mamager.BitmapOperatingManager;
import com.galbemex.seekbird.utils.BaseTools;
import com.galbemex.seekbird.utils.BatteryRequestUtil;
import com.galbemex.seekbird.utils.FileHelper;
import com.galbemex.seekbird.utils.HandlerUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "VideoActivity";
    /**
     * Static, so the lock choice survives when this activity is recreated; init calls
     * updateLockUI, which reads it to hide or show the controls again.
     */
    private static boolean isLock;

    /**
     * Clears the shared lock flag; the next updateLockUI call then shows the controls again.
     */
    public static void resetLock() {
        isLock = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as the live feed is on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so each start/stop pair registers the
        // receiver exactly once.
        registerNetStateReceiver();
        // The first battery poll starts 2000 ms later; onStop removes this runnable if it has not
        // run yet.
        HandlerUtil.getInstance().postDelayed(mStartBatteryPolling, 2000);
    }

    /**
     * However the screen closes, a running recording is stopped first, so that the file is
     * finalised and copied to the gallery.
     */
    @Override
    public void finish() {
        if (mIsRecording) {
            stopRecord();
        }
        super.finish();
    }

    @Override
    protected void onStop() {
        // The camera is disconnected on every stop, and onResume starts the connection again on
        // return.
        WiFiCameraHelper.getInstance().disConnect();
        unregisterNetStateReceiver();
        HandlerUtil.getInstance().removeCallbacks(mStartBatteryPolling);
        BatteryRequestUtil.getInstance().stop();
        // Runs a media scan on the picture folder so that PNGs saved during this visit show up to
        // other apps.
        FileInfoHelper.scanDirAsync(VideoActivity.this, new String[]{mPicPath}, null);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player exists only if startPlay ran at least once.
        if (null != mMediaPlayer) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the same ones init reads back after recreation.
        outState.putBoolean("mEarChecked", mEarChecked);
        outState.putBoolean("gjjt", isGjjt);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Landscape runs fullscreen; immersionBarEnabled returns false in the same case, so only
        // portrait gets the coloured bar.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        back_iv = findViewById(R.id.back_iv);
        mSurfaceView = findViewById(R.id.vedio_view);
        mMaskImgView = findViewById(R.id.surface_mask);
        mShotMask = findViewById(R.id.shot_mask);
        battery_fl = findViewById(R.id.battery_fl);
        battery_pb = findViewById(R.id.battery_pb);
        battery_tv = findViewById(R.id.battery_tv);
        battery_tv2 = findViewById(R.id.battery_tv2);
        gjjt_tv = findViewById(R.id.gjjt_tv);
        jjjt_tv = findViewById(R.id.jjjt_tv);
        videoRecordTime_tv = findViewById(R.id.videoRecordTime_tv);
        jjType_ll = findViewById(R.id.jjType_ll);
        videoRecordTime_ll = findViewById(R.id.videoRecordTime_ll);
        bottom_ll = findViewById(R.id.bottom_ll);
        lock_cb = findViewById(R.id.lock_cb);
        screen_cb = findViewById(R.id.screen_cb);
        ears_cb = findViewById(R.id.ears_cb);
        take_cb = findViewById(R.id.take_cb);
        record_cb = findViewById(R.id.record_cb);
        album_cb = findViewById(R.id.album_cb);
        back_iv.setOnClickListener(this);
        gjjt_tv.setOnClickListener(this);
        jjjt_tv.setOnClickListener(this);
        lock_cb.setOnClickListener(this);
        screen_cb.setOnClickListener(this);
        ears_cb.setOnClickListener(this);
        take_cb.setOnClickListener(this);
        record_cb.setOnClickListener(this);
        album_cb.setOnClickListener(this);
        // Back closes the screen through finish(), as the back arrow does.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
        // Applies the static lock state before any restore, so a locked screen comes back with its
        // controls hidden.
        updateLockUI();

        // On a fresh start the fields keep their defaults: left ear and isGjjt true.
        if (savedInstanceState != null) {
            mEarChecked = savedInstanceState.getBoolean("mEarChecked");
            ears_cb.setSelected(mEarChecked);
            if (mEarChecked) {
                ears_cb.setText(R.string.right_ear);
            } else {
                ears_cb.setText(R.string.left_ear);
            }
            isGjjt = savedInstanceState.getBoolean("gjjt");
            if (isGjjt) {
                gjjt_tv.setBackgroundResource(R.drawable.shape_bg9);
                jjjt_tv.setBackground(null);
            } else {
                jjjt_tv.setBackgroundResource(R.drawable.shape_bg9);
                gjjt_tv.setBackground(null);
            }
        }
    }

    @Override
    protected void initData() {
        // 根据屏幕宽高设置SurfaceView的宽高都为屏幕宽高的较小值
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;
        // The feed is a square whose side is the shorter screen dimension, e.g. 1080x2400 gives
        // 1080, and on a large screen 1080*9/10 = 972.
        int surfaceSize = Math.min(screenWidth, screenHeight);
        if (isPad()) {
            surfaceSize = surfaceSize * 9 / 10;
        }
        mSurfaceVewLayoutParams = new FrameLayout.LayoutParams(surfaceSize, surfaceSize, Gravity.CENTER);
        mSurfaceView.setLayoutParams(mSurfaceVewLayoutParams);
        mSurfaceView.setRotate(true);
        mSurfaceView.setCircleAngle(true);
        // Both masks share one set of params, so they cover exactly the feed square.
        mMaskLayoutParams = new FrameLayout.LayoutParams(surfaceSize, surfaceSize, Gravity.CENTER);
        mMaskImgView.setLayoutParams(mMaskLayoutParams);
        mShotMask.setLayoutParams(mMaskLayoutParams);

        mPicPath = FileInfoHelper.getPictureFileDir(this);
        mPicPath2 = FileInfoHelper.getPictureFileDir2(this);
        mVideoDirPath = FileInfoHelper.getVideoFileDir2(this);
        // Flips frames vertically; used only to mirror the displayed frame in ear mode.
        mMatrix.setScale(1, -1);
    }

    /**
     * True for the large and xlarge screen-size buckets, since these sort at or above
     * SCREENLAYOUT_SIZE_LARGE.
     */
    private boolean isPad() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    public boolean immersionBarEnabled() {
        Configuration configuration = getResources().getConfiguration();
        int orientation = configuration.orientation;
        return orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        Configuration configuration = getResources().getConfiguration();
        int orientation = configuration.orientation;
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            ImmersionBarHelper.create(getAct()).initColorTitle(R.color.c_000000);
        }
    }

    private CameraImageView mSurfaceView;
    private ImageView mMaskImgView;
    private View mShotMask;
    private ImageView back_iv;
    private FrameLayout battery_fl;
    private ProgressBar battery_pb;
    private TextView battery_tv;
    private TextView battery_tv2;
    private TextView gjjt_tv;
    private TextView jjjt_tv;
    /**
     * When false, frames are shown as a centred 5/7 crop; when true, the full square is shown.
     */
    private boolean isGjjt = true;
    private TextView videoRecordTime_tv;
    private LinearLayout jjType_ll;
    private LinearLayout videoRecordTime_ll;
    private LinearLayout bottom_ll;
    private CheckBox lock_cb;
    private CheckBox screen_cb;
    private CheckBox ears_cb;
    private CheckBox take_cb;
    private CheckBox record_cb;
    private CheckBox album_cb;

    /**
     * The angle as the camera reported it, before any remapping; pictures and recorded frames are
     * rotated by this value.
     */
    private float mLastAngle = 0.0f;
    private int mAngleChange = 0;

    private String mPicPath;
    private String mPicPath2;
    private final int TAKE_PICTURE = 0;
    private final int CLOSE_SHOT_MASK = 1;
    private final int REFRESH_RECORD_TIMES = 2;
    private final int SEEKBIRD_DISCONNECT = 3;
    /**
     * True while ears_cb is selected and shows right_ear; it turns on the vertical mirror and the
     * angle flip in receiveVedio.
     */
    private boolean mEarChecked = false;
    private Matrix mMatrix = new Matrix();
    /**
     * Set by the capture click and cleared about 300 ms later by CLOSE_SHOT_MASK; while set,
     * frames are not drawn and only the first one is saved.
     */
    private boolean mIsShoting = false;
    /**
     * Holds the frame already saved for the current capture, so that one capture writes one
     * picture per folder.
     */
    private Bitmap mShotPicture = null;
    private ViewGroup.LayoutParams mSurfaceVewLayoutParams;
    private ViewGroup.LayoutParams mMaskLayoutParams;

    private BitmapOperatingManager mBitmapRecordManager = null;
    private boolean mIsRecording = false;
    private String mVideoDirPath;
    private String mVideoFullPath;
    /**
     * Follows the side of the latest square frame; startRecord passes these values on, so they are
     * 0 if no frame has arrived yet.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    /**
     * Time of the last click that was accepted, used to drop taps that come in too quickly.
     */
    private long mLastClickTime = 0;
    private int jpegLen;
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            switch (message.what) {
                case TAKE_PICTURE: {
                    // This arrives 100 ms after the click; hiding the mask 200 ms later keeps it
                    // up for about 300 ms in all, while the shutter sound plays.
                    mHandler.sendEmptyMessageDelayed(CLOSE_SHOT_MASK, 200);
                    startPlay();
                    break;
                }
                case CLOSE_SHOT_MASK: {
                    mIsShoting = false;
                    mShotPicture = null;
                    mShotMask.setVisibility(View.INVISIBLE);
                    break;
                }
                case REFRESH_RECORD_TIMES: {
                    // arg1 carries the whole seconds recorded so far, as sent by
                    // mRecordRefreshRunnable.
                    int times = message.arg1;
                    videoRecordTime_tv.setText(BaseTools.secToTimeStr(times));
                    break;
                }
                case SEEKBIRD_DISCONNECT: {
                    // stopRecord clears mIsRecording before finish runs, so finish does not stop
                    // the recording a second time.
                    if (mIsRecording) {
                        stopRecord();
                    }
                    finish();
                }
                default: {
                    break;
                }
            }
        }
    };

    private int pktTotalCount;
    private int pktRightCount;
    private final CameraCallback cameraCallback = new CameraCallback() {
        @Override
        public void receiveVedio(Bitmap bitmap, float angle, int pktTotalCount, int pktRightCount, int jpegLen) {
            LogUtils.LOGD(TAG, "receiveVedio: angle = " + angle
                    + ", pktTotalCount = " + pktTotalCount
                    + ", jpegLen = " + jpegLen
                    + ", mEarChecked = " + mEarChecked);

            // Null frames are skipped entirely, so the view keeps showing the last frame.
            if (bitmap != null) {
                mLastAngle = angle;
                mSurfaceView.setRotateAngle(angle);
                // Maps a negative angle to 360 + angle, since 270 + (90 - |a|) = 360 - |a|; e.g.
                // -30 becomes 330.
                if (angle < 0) {
                    angle = Math.abs(angle);
                    angle = 90 - angle;
                    angle = 270 + angle;
                }
                // Every later crop, mask and rotation expects a square frame.
                bitmap = squareBitmap(bitmap);

                // During a capture the frame is not drawn, so the mask covers a still view; the
                // first frame is saved to both folders using the raw angle.
                if (mIsShoting) {
                    if (null == mShotPicture) {
                        mShotPicture = bitmap;
                        savePicture(mPicPath, bitmap, mLastAngle);
                        savePicture(mPicPath2, bitmap, mLastAngle);
                    }
                } else {
                    Bitmap recordBitmap = null;
                    // 显示用的图片：左耳模式镜像，近景模式裁剪中心区域
                    Bitmap showBitmap = null;
                    // Ear mode mirrors the rotation: angle becomes 180 - angle, wrapped into
                    // 0..360, e.g. 330 gives -150 and then 210. The frame is flipped with mMatrix.
                    if (mEarChecked) {
                        angle = 180 - angle;
                        if (angle < 0) {
                            angle += 360;
                        }
                        mSurfaceView.setRotateAngle(angle);
                        if (isGjjt) {
                            showBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mMatrix, true);
                        } else {
                            // Centre crop of 5/7 per side, e.g. 640 gives 457 with offset (640 -
                            // 457) / 2 = 91.
                            int width = bitmap.getWidth() * 5 / 7;
                            int height = bitmap.getHeight() * 5 / 7;
                            showBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height, mMatrix, true);
                        }
                    } else {
                        // With no mirror and full view, showBitmap stays null and the square frame
                        // is drawn as it is.
                        if (!isGjjt) {
                            int width = bitmap.getWidth() * 5 / 7;
                            int height = bitmap.getHeight() * 5 / 7;
                            showBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
                        }
                    }
                    // recordBitmap only decides whether a frame is added; the added frame is built
                    // from the full square frame, cut to a circle and rotated by the raw angle.
                    if (showBitmap != null) {
                        if (mIsRecording) {
                            recordBitmap = showBitmap;
                        }
                        refreshViewOnUiThread(showBitmap);
                    } else {
                        if (mIsRecording) {
                            recordBitmap = bitmap;
                        }
                        refreshViewOnUiThread(bitmap);
                    }
                    // The square's side sets the video size, and rotateBitmap crops back to that
                    // side, so every recorded frame matches mVideoWidth x mVideoHeight.
                    if (mVideoWidth != bitmap.getWidth()) {
                        mVideoWidth = bitmap.getWidth();
                        mVideoHeight = bitmap.getHeight();
                    }
                    if (mIsRecording && (recordBitmap != null) && !recordBitmap.isRecycled()) {
                        Bitmap roundBitmap = makeRoundCorner(bitmap);
                        mBitmapRecordManager.addBitmap(rotateBitmap(roundBitmap, mLastAngle));
                    }
                }
            }
        }

        @Override
        public void lostBitmap(int length, int pktTotalCount, int pktRightCount) {
        }

        @Override
        public void receiveAudio(byte[] data) {
            LogUtils.LOGD(TAG, "receiveAudio.");
        }

        @Override
        public void connectSuccess(boolean b) {
            LogUtils.LOGD(TAG, "connectSuccess: success = " + b);
        }

        @Override
        public void onError(ErrorCode errorCode, Exception e) {
            LogUtils.LOGD(TAG, "onError: errorCode = " + errorCode + " , msg-> " + e.getMessage());
        }
    };

    /**
     * Runs on the thread that startRecord starts. It posts the elapsed seconds every 400 ms and
     * ends once stopRecord clears mIsRecording.
     */
    private Runnable mRecordRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            while (mIsRecording && (null != mBitmapRecordManager)) {
                Log.d(TAG, "threadName" + Thread.currentThread().getName());
                Message msg = mHandler.obtainMessage(REFRESH_RECORD_TIMES);
                msg.arg1 = (int) mBitmapRecordManager.getCurRecordTimes();
                mHandler.sendMessage(msg);
                SystemClock.sleep(400);
            }
        }
    };

    /**
     * An error hides the battery area. A reading shows the level and is also passed to
     * HandlerUtil.batteryHandle.
     */
    private final BatteryCallback mBatteryCallback = new BatteryCallback() {
        @Override
        public void onError(ErrorCode errorCode, Exception e) {
            LogUtils.LOGD(TAG, "Battery callback onError, errorCode = " + errorCode + ", " + e.getMessage());
            refreshBatteryStatus(false, false, 0);
        }

        @Override
        public void receiveBattery(boolean b, int i) {
            LogUtils.LOGD(TAG, "Battery callback receiveBattery, chargeing = " + b + ", battery = " + i);
            refreshBatteryStatus(true, b, i);
            HandlerUtil.getInstance().batteryHandle(b, i);
        }
    };

    /**
     * Posted by onStart and removed by onStop.
     */
    private final Runnable mStartBatteryPolling = () -> BatteryRequestUtil.getInstance().start(mBatteryCallback);


    @Override
    public void onClick(View v) {
        // A click less than 100 ms after the last accepted one is dropped, e.g. taps at 1000 and
        // 1080 ms run only the first.
        long currentTimes = System.currentTimeMillis();
        if (currentTimes - mLastClickTime < 100) {
            return;
        } else {
            mLastClickTime = currentTimes;
        }
        switch (v.getId()) {
            case R.id.album_cb:
                // The album is blocked while recording so the screen does not leave mid-clip.
                if (mIsRecording) {
                    ToastHelper.show(getString(R.string.video_recording));
                } else {
                    startActivity(new Intent(getAct(), AlbumShowActivity.class));
                }
                break;
            case R.id.back_iv:
                finish();
                break;
            case R.id.ears_cb:
                // Flips the ear mode, then reads the new state back from the selection so that the
                // flag and the label always agree.
                if (mEarChecked) {
                    ears_cb.setText(R.string.left_ear);
                    ears_cb.setSelected(false);
                } else {
                    ears_cb.setText(R.string.right_ear);
                    ears_cb.setSelected(true);
                }
                mEarChecked = ears_cb.isSelected();
                break;
            case R.id.gjjt_tv:
                // Only a real switch changes state; the highlighted background marks the active
                // mode.
                if (!isGjjt) {
                    isGjjt = true;
                    gjjt_tv.setBackgroundResource(R.drawable.shape_bg9);
                    jjjt_tv.setBackground(null);
                }
                break;
            case R.id.jjjt_tv:
                if (isGjjt) {
                    isGjjt = false;
                    jjjt_tv.setBackgroundResource(R.drawable.shape_bg9);
                    gjjt_tv.setBackground(null);
                }
                break;
            case R.id.lock_cb:
                // Locking hides the controls. When not recording, it also pins the current
                // orientation or hands it back to the sensor; while recording, stopping applies
                // the choice through lockScreen.
                isLock = lock_cb.isChecked();
                LogUtils.LOGD(TAG, "isLock-> " + isLock);
                updateLockUI();
                if (!mIsRecording) {
                    if (isLock) {
                        // 横屏
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    } else {
                        // 根据用户传感器事件决定方向
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }
                break;
            case R.id.record_cb:
                // Starting pins the current orientation for the whole recording and shows the
                // timer row; stopping restores the lock choice through lockScreen.
                if (!record_cb.isSelected()) {
                    record_cb.setSelected(true);
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    videoRecordTime_ll.setVisibility(View.VISIBLE);
                    startRecord();
                } else {
                    record_cb.setSelected(false);
                    lockScreen();
                    videoRecordTime_ll.setVisibility(View.INVISIBLE);
                    // A start that failed (no video folder) left nothing to stop.
                    if (mIsRecording) {
                        stopRecord();
                    }
                }
                break;
            case R.id.take_cb:
                if (mIsRecording) {
                    ToastHelper.show(getString(R.string.video_recording));
                } else {
                    // Taps are ignored until CLOSE_SHOT_MASK clears mIsShoting; the mask shows at
                    // once, and the next frame that arrives is saved.
                    if (!mIsShoting) {
                        mIsShoting = true;
                        mShotMask.setVisibility(View.VISIBLE);
                        mHandler.sendEmptyMessageDelayed(TAKE_PICTURE, 100);
                    }
                }
                break;
        }
    }

    /**
     * Applies the lock choice to orientation: the current orientation is pinned when locked, and
     * the sensor decides when unlocked.
     */
    private void lockScreen() {
        if (isLock) {
            // 横屏
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            // 根据用户传感器事件决定方向
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * When unlocked, the timer row is shown only while record_cb is selected, so unlocking in the
     * middle of a recording brings the timer back.
     */
    private void updateLockUI() {
        if (isLock) {
            jjType_ll.setVisibility(View.INVISIBLE);
            videoRecordTime_ll.setVisibility(View.INVISIBLE);
            bottom_ll.setVisibility(View.INVISIBLE);
        } else {
            jjType_ll.setVisibility(View.VISIBLE);
            if (record_cb.isSelected()) {
                videoRecordTime_ll.setVisibility(View.VISIBLE);
            } else {
                videoRecordTime_ll.setVisibility(View.INVISIBLE);
            }
            bottom_ll.setVisibility(View.VISIBLE);
        }
    }

    private void startRecord() {
        LogUtils.LOGD(TAG, "startRecord: Enter.");

        // The manager is a shared instance, fetched once and kept for later recordings.
        if (null == mBitmapRecordManager) {
            mBitmapRecordManager = BitmapOperatingManager.getInstance();
        }

        // If the folder cannot be made, the method returns before mIsRecording is set, so nothing
        // is recorded or stopped.
        File directory = new File(mVideoDirPath);
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                LogUtils.LOGE(TAG, "startRecord: Video dir not exit, create dir failed !!!");
                return;
            }
        }

        // The file name is the 17-digit millisecond timestamp from getCurTimeStr followed by .mp4.
        mVideoFullPath = mVideoDirPath + File.separator + getCurTimeStr() + ".mp4";

        LogUtils.LOGD(TAG, "startRecord: startBitmapToMp4.");
        // Uses the size of the last frame seen, which is 0x0 if none has arrived yet.
        mBitmapRecordManager.startBitmapToMp4(mVideoFullPath, mVideoWidth, mVideoHeight);
        mIsRecording = true;
        LogUtils.LOGD(TAG, "startRecord: To start record refresh runnable.");
        // The flag is set before the timer thread starts, so its loop condition holds on the first
        // check.
        new Thread(mRecordRefreshRunnable).start();
    }

    /**
     * Clears the flag first, so that frame callbacks stop adding frames and the timer loop ends.
     * The file is then closed and copied to the gallery under a millisecond-based name.
     */
    private void stopRecord() {
        LogUtils.LOGD(TAG, "stopRecord: Enter.");
        mIsRecording = false;
        if (null != mBitmapRecordManager) {
            mBitmapRecordManager.stopBitmapToMp4();
            FileHelper.copyFileToGallery(new File(mVideoFullPath), System.currentTimeMillis() + "");
        }
    }

    /**
     * Builds the path external storage/DCIM/<millis><fileType>, e.g. a ".jpg" type gives
     * DCIM/<millis>.jpg.
     */
    public String getSDcardDCIMFile(String fileType) {
        StringBuilder builder = new StringBuilder();
        return builder.append(Environment.getExternalStorageDirectory().getAbsolutePath())
                .append(File.separator).append("DCIM").append(File.separator)
                .append(System.currentTimeMillis()).append(fileType).toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Battery and stream are requested on each resume, which pairs with the disconnect in
        // onStop.
        SeekBirdApp.handlerUtil.setContext(this);
        WiFiCameraHelper.getInstance().getBattery(mBatteryCallback);
        WiFiCameraHelper.getInstance().startConnect(cameraCallback);
        LogUtils.LOGD(TAG, "onResume: " + getExternalFilesDir("video").getAbsolutePath());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Makes the folder if needed, cuts the frame to a circle, rotates it by angle and writes a PNG
     * named by millisecond time. It returns early if the folder cannot be made or the bitmap is
     * null.
     */
    private void savePicture(String dirName, Bitmap picture, float angle) {
        LogUtils.LOGD(TAG, "savePicture: Enter.");
        File dir = new File(dirName);
        if (!dir.exists()) {
            LogUtils.LOGD(TAG, "savePicture: Picture dir not exist, now to create.");
            if (!dir.mkdirs()) {
                LogUtils.LOGE(TAG, "savePicture: Picture dir create failed !!!");
                return;
            } else {
                LogUtils.LOGD(TAG, "savePicture: Picture dir create OK.");
            }
        } else {
            LogUtils.LOGD(TAG, "savePicture: Picture dir already exist.");
        }

        Bitmap saveBitmap = makeRoundCorner(picture);
        saveBitmap = rotateBitmap(saveBitmap, angle);

        if (null == saveBitmap) {
            LogUtils.LOGE(TAG, "savePicture: bitmap is null or Recycled !!!");
            return;
        }

        String fileName = getCurTimeStr() + ".png";

        if (FileUtils.saveBitmap2File(dirName + File.separator + fileName, saveBitmap)) {
            LogUtils.LOGD(TAG, "savePicture: Picture save OK.");
        } else {
            LogUtils.LOGE(TAG, "savePicture: Picture save failed !!!");
        }
    }

    /**
     * Millisecond precision, so two saves in the same millisecond get the same name.
     */
    private String getCurTimeStr() {
        long time = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
        return sdf.format(new Date(time));
    }

    /**
     * The lambda keeps the bitmap reference, and the draw happens later on the UI thread.
     */
    private void refreshViewOnUiThread(Bitmap bitmap) {
        LogUtils.LOGD("xxxxxxxx", mLastAngle + "");
        runOnUiThread(() -> mSurfaceView.drawBitmap(bitmap));
    }

    /**
     * View updates go through the app-wide handler; with isOk false the whole battery area is
     * removed from layout.
     */
    private void refreshBatteryStatus(boolean isOk, boolean chargeing, int battery) {
        LogUtils.LOGD(TAG, "refreshBatteryStatus: isOk = " + isOk + ", chargeing = " + chargeing + ", battery = " + battery);
        SeekBirdApp.handlerUtil.runOnUiThread(() -> {
            if (isOk) {
                battery_fl.setVisibility(View.VISIBLE);
                battery_tv.setText(battery + "%");
                battery_pb.setProgress(battery);
            } else {
                battery_fl.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fires on connectivity changes. If there is no SSID, or it contains neither of the two
     * expected camera name fragments, the screen stops any recording and closes.
     */
    private BroadcastReceiver mNetStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.LOGD(TAG, "onReceive: wifi is connected.");
            String curWifi = BaseTools.getConnectWifiSsid(context);
            LogUtils.LOGD(TAG, "onReceive: curWifi-> " + curWifi);
            if ((curWifi == null) || (!(curWifi.contains("SeekBird-") || curWifi.contains("ZhiWan")))) {
                mHandler.sendEmptyMessage(SEEKBIRD_DISCONNECT);
            }
        }
    };

    /**
     * Must follow registerNetStateReceiver, and onStop calls it only after onStart has registered.
     */
    private void unregisterNetStateReceiver() {
        unregisterReceiver(mNetStateReceiver);
    }

    private void registerNetStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetStateReceiver, filter);
    }

    /**
     * 图片裁剩为正方形
     *
     * @param bmp
     * @return 方形图片
     */
    public static Bitmap squareBitmap(Bitmap bmp) {
        // Crops the centre square, e.g. 640x480 gives x offset 80 and a 480x480 result; an already
        // square input is returned as the same object.
        if (bmp == null)
            return null;

        Bitmap squareBitmap = null;
        int dst_w = 0;
        int dst_h = 0;
        int retX = 0;
        int retY = 0;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        if (w > h) {
            dst_h = bmp.getHeight();
            dst_w = bmp.getHeight();
            retY = 0;
            retX = (bmp.getWidth() - bmp.getHeight()) / 2;

        } else if (h > w) {
            dst_h = bmp.getWidth();
            dst_w = bmp.getWidth();
            retY = (bmp.getHeight() - bmp.getWidth()) / 2;
            retX = 0;

        } else {
            squareBitmap = bmp;
        }

        if (squareBitmap == null) {
            squareBitmap = Bitmap.createBitmap(bmp, retX, retY, dst_w, dst_h, null, true);
        }
        return squareBitmap;
    }

    /**
     * 按指定角度旋转图片，并从中心裁出边长为原宽度的正方形
     * @param bitmap
     * @param angle
     * @return
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        // Rotation grows the bounds, e.g. a 480 square turned 45 degrees becomes about 679 wide;
        // dx = (679 - 480) / 2 = 99 crops a 480x480 centre back out. The rotated intermediate is
        // recycled after the crop.
        if (null != bitmap) {
            int width = bitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),     bitmap.getHeight(), matrix, true);
            int dx = (bitmap.getWidth() - width) / 2;
            Bitmap cutedBitmap = Bitmap.createBitmap(bitmap, dx, dx, width, width);
            bitmap.recycle();
            bitmap = cutedBitmap;
            return bitmap;
        } else {
            return null;
        }

    }

    /**
     * Draws the centre square through a filled rounded rect whose radius is half the side, which
     * gives a circle with transparent corners; e.g. 640x480 uses src 80..560, a radius of 240 and
     * a 480x480 output.
     */
    public static Bitmap makeRoundCorner(Bitmap bitmap) {
        int left = 0, top = 0, width = bitmap.getWidth(), height = bitmap.getHeight();
        int right = width, bottom = height;
        float roundPx = height / 2;
        if (width > height) {
            left = (width - height) / 2;
            top = 0;
            right = left + height;
            bottom = height;
            width = height;
        } else if (height > width) {
            left = 0;
            top = (height - width) / 2;
            right = width;
            bottom = top + width;
            roundPx = width / 2;
            height = width;
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect(left, top, right, bottom);
        final Rect dst = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(dst);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps the frame's pixels only where the circle was painted.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * Created on the first capture and released in onDestroy.
     */
    private MediaPlayer mMediaPlayer;
    private MediaPlayer.OnCompletionListener playerListener = mp -> LogUtils.LOGD(TAG, "onCompletion。");

    /**
     * The player is created once and reused, and each capture restarts the raw sound resource.
     */
    private void startPlay() {
        if (null == mMediaPlayer) {
            mMediaPlayer = MediaPlayer.create(this, R.raw.kacha);
            mMediaPlayer.setOnCompletionListener(playerListener);
        }
        mMediaPlayer.start();
    }

    /**
     * Pauses rather than releases, so startPlay can reuse the same player.
     */
    private void stopPlay() {
        if (null != mMediaPlayer) {
            mMediaPlayer.pause();
        }
    }
}
