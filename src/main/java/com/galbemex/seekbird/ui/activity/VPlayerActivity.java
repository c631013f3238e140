/*
 * Plays one video whose path comes in the "videoFile" intent extra, titled with the file name,
 * with a replay button, a play/pause toggle, a time readout and a seek bar. initData hands the
 * path to the VideoView and registers the prepared, completion and error listeners. onPrepared
 * sets the duration and the seek-bar maximum, then starts a Handler loop that reads the position
 * every 200 ms and redraws the readout. Pause, completion, error and onDestroy remove the loop's
 * messages; the play controls restart it. Positions and durations are milliseconds throughout.
 */
package com.galbemex.seekbird.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.galbemex.common.util.LogUtils;
import com.galbemex.seekbird.R;
import com.galbemex.seekbird.base.BaseActivity;
import com.galbemex.seekbird.helper.TitlebarHelper;

public class VPlayerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message code 0 drives the position polling loop.
     */
    private final int REFRESH_STATUS_BAR = 0x00;
    /**
     * Time of the last accepted click, used by the 500 ms debounce in onClick; starting at 0 lets
     * the first click through.
     */
    private long mLastClickTime = 0;
    
    private VideoView mVideoView;
    private ImageView mImgPlay;
    private ImageView mImgStatusBarPlay;
    private TextView mTvCurPosition;
    private TextView mTvDuration;
    private SeekBar mSbProgress;

    /**
     * Milliseconds, as returned by VideoView; the seek bar's max is set to mDuration, so its
     * progress is a playback position.
     */
    private int mDuration;
    private int mCurPosition;
    private String mVideoPath;
    private String mVideoName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_v_player;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mVideoView = findViewById(R.id.video_view);
        mImgPlay = findViewById(R.id.im_play_center);
        mImgPlay.setOnClickListener(this);
        mImgStatusBarPlay = findViewById(R.id.im_status_bar_play);
        mImgStatusBarPlay.setOnClickListener(this);
        
        mTvCurPosition = findViewById(R.id.tv_cur_position);
        mTvDuration = findViewById(R.id.tv_duration);
        mSbProgress = findViewById(R.id.sb_cur_position);
        mSbProgress.setOnSeekBarChangeListener(mSeekBarListener);

        Intent intent = getIntent();
        mVideoPath = intent.getStringExtra("videoFile");
        LogUtils.LOGD(TAG,"mVideoPath-> " + mVideoPath);
        // A null or empty path gives an empty name, which initData replaces with the fixed title
        // "Video Player".
        mVideoName = parseFileNameFromPath(mVideoPath);
    }

    @Override
    protected void initData() {
        if (TextUtils.isEmpty(mVideoName)) {
            TitlebarHelper.init(getAct(),"Video Player",R.color.white);
        } else {
            TitlebarHelper.init(getAct(),mVideoName,R.color.white);
        }
        mDuration = 0;
        mCurPosition = 0;
        // With no path nothing is played and no listener is set, so onPrepared never runs and the
        // polling loop never starts.
        if (mVideoPath != null) {
            mVideoView.setVideoPath(mVideoPath);
            mVideoView.setOnCompletionListener(mCompletionListener);
            mVideoView.setOnPreparedListener(mPreparedListener);
            mVideoView.setOnErrorListener(mErrorListener);
            mVideoView.start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is stopped only if it is running when the activity leaves the screen; a paused
        // video is left as it is.
        if (mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending messages ends the self-reposting loop, so handleMessage no longer reads
        // the VideoView after destruction.
        handler.removeMessages(REFRESH_STATUS_BAR);
    }

    @Override
    public void onClick(View v) {
        // Ignore clicks within 500 ms of the previous one
        if (System.currentTimeMillis() - mLastClickTime < 500L) {
            return;
        } else {
            // The stamp moves only on accepted clicks: with clicks at 1000, 1300 and 1600 ms, the
            // second is dropped and the third, 600 ms after the first, is accepted.
            mLastClickTime = System.currentTimeMillis();
        }
        switch (v.getId()) {
            // This is the replay button that onCompletion shows. Playback and the polling loop
            // restart and the toggle switches to its pause icon. refreshStatusBar hides the button
            // once the position passes 0.
            case R.id.im_play_center:
                LogUtils.LOGD(TAG,"To replay.");
                mVideoView.start();
                handler.sendEmptyMessage(REFRESH_STATUS_BAR);
                mImgStatusBarPlay.setImageResource(R.mipmap.status_bar_pause_icon);
                break;
            case R.id.im_status_bar_play:
                LogUtils.LOGD(TAG, "isPlaying = " + mVideoView.isPlaying());
                // Pausing removes the loop's messages so the readout freezes; resuming sends a
                // fresh message to restart it.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    mImgStatusBarPlay.setImageResource(R.mipmap.status_bar_play_icon);
                    handler.removeMessages(REFRESH_STATUS_BAR);
                } else {
                    mVideoView.start();
                    mImgStatusBarPlay.setImageResource(R.mipmap.status_bar_pause_icon);
                    handler.sendEmptyMessage(REFRESH_STATUS_BAR);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each REFRESH_STATUS_BAR message samples the position, redraws, and posts itself again 200 ms
     * later, so the loop runs until its messages are removed.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REFRESH_STATUS_BAR) {
                mCurPosition = mVideoView.getCurrentPosition();
                refreshStatusBar();
                handler.sendEmptyMessageDelayed(REFRESH_STATUS_BAR, 200);
            }
        }
    };

    private void refreshStatusBar() {
        mTvCurPosition.setText(timeToString(mCurPosition));
        mSbProgress.setProgress(mCurPosition);
        // The center button is hidden only once playback has moved past 0, which also covers a
        // replay after onCompletion made it visible.
        if ((mCurPosition > 0) && (mImgPlay.isShown())) {
            mImgPlay.setVisibility(View.INVISIBLE);
        }
    }

    private final SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // The last progress value reported during a drag; it is applied only when the touch ends.
        int targetTo = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            LogUtils.LOGD(TAG, "onProgressChanged.");
            targetTo = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            LogUtils.LOGD(TAG,"onStartTrackingTouch.");
            targetTo = 0;
            mVideoView.pause();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            LogUtils.LOGD(TAG,"onStopTrackingTouch.");
            // Because the bar's max is the duration, targetTo is already a position in
            // milliseconds and can go straight to seekTo before playback resumes.
            mVideoView.seekTo(targetTo);
            mVideoView.start();
        }
    };

    private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            LogUtils.LOGD(TAG,"onCompletion.");
            mImgPlay.setVisibility(View.VISIBLE);
            mImgStatusBarPlay.setImageResource(R.mipmap.status_bar_play_icon);
            // The position is zeroed and the loop removed before the final redraw, so a pending
            // message cannot overwrite the reset readout and bar.
            mCurPosition = 0;
            handler.removeMessages(REFRESH_STATUS_BAR);
            refreshStatusBar();
        }
    };
    
    private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            LogUtils.LOGD(TAG,"onPrepared.");
            mImgPlay.setVisibility(View.INVISIBLE);
            mImgStatusBarPlay.setImageResource(R.mipmap.status_bar_pause_icon);
            // The duration is known only after preparation, so the duration text and the bar
            // maximum are set here rather than in initData.
            mDuration = mVideoView.getDuration();
            mTvDuration.setText(timeToString(mDuration));
            mSbProgress.setMax(mDuration);
            handler.sendEmptyMessage(REFRESH_STATUS_BAR);
        }
    };
    
    private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            LogUtils.LOGD(TAG,"OnErrorListener: what = " + what + ", extra = " + extra);
            handler.removeMessages(REFRESH_STATUS_BAR);
            // Returning false stops the loop but leaves the error to VideoView's default handling.
            return false;
        }
    };

    /**
     * Converts milliseconds to mm:ss, or to hh:mm:ss from one hour up, truncating partial seconds.
     * For example, 3725000 becomes 3725 s, which is 1 h, 2 min and 5 s, giving "01:02:05"; 65000
     * gives "01:05".
     */
    private String timeToString(int times){
        String time;
        int timeTotalSeconds = times / 1000;
        int textHour = timeTotalSeconds / 3600;
        int textMinite = (timeTotalSeconds % 3600) / 60;
        int textSeconds = timeTotalSeconds % 60;

        if (textHour != 0)
            time = String.format("%02d:%02d:%02d", textHour, textMinite, textSeconds);
        else
            time = String.format("%02d:%02d", textMinite, textSeconds);

        return time;
    }

    /**
     * Returns the text between the last '/' and the last '.' after it. "/sdcard/a/clip.mp4" and
     * "/sdcard/a/clip" both give "clip". "/x.y/clip" also gives "clip", because a dot before the
     * last slash makes endPos the path length. With no slash, startPos is -1 and the name starts
     * at index 0.
     */
    private String parseFileNameFromPath(String filePath) {
        if (TextUtils.isEmpty(filePath)){
            return "";
        }
        int startPos = filePath.lastIndexOf('/');
        int endPos = filePath.lastIndexOf('.');
        // No extension in the file name: take the rest of the path
        if (endPos <= startPos) {
            endPos = filePath.length();
        }
        return filePath.substring(startPos + 1,endPos);
    }

}
