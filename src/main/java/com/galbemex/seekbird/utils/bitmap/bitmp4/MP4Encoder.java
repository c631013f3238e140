/*
 * Writes bitmaps into an MP4 file through jcodec's Android sequence encoder. Configure the frame
 * delay, output path and optional size first, then call startEncode, then addFrame for each image,
 * then stopEncode to finish the file. Every method that touches the encoder is synchronized on the
 * object, so frames added from one thread cannot overlap a stop from another.
 */
package com.galbemex.seekbird.utils.bitmap.bitmp4;

import android.graphics.Bitmap;

import com.galbemex.common.util.LogUtils;

import org.jcodec.api.android.AndroidSequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Rational;

import java.io.File;
import java.io.IOException;

/**
 * Encodes bitmaps, one frame delay apart, into an H.264 MP4 file.
 */
public class MP4Encoder {
    private static final String TAG = LogUtils.makeLogTag("MP4Encoder");

    /**
     * The default of 50 ms gives 1000/50 = 20 frames per second.
     */
    private int mFrameDelay = 50;
    private String mOutputFilePath;
    private int mWidth;
    private int mHeight;
    private SeekableByteChannel mChannel;
    private AndroidSequenceEncoder mEncoder;
    private long mStartTime;

    public void setFrameDelay(int frameDelayMs) {
        mFrameDelay = frameDelayMs;
    }

    public void setOutputFilePath(String path) {
        mOutputFilePath = path;
    }

    /**
     * Frames of another size are scaled to this one; 0 keeps each frame's own size.
     */
    public void setOutputSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public synchronized void startEncode() {
        try {
            // The output channel is opened here on the configured path.
            mChannel = NIOUtils.writableChannel(new File(mOutputFilePath));
            // The frame rate is 1000 divided by the delay; a 100 ms delay gives 10 fps. The delay
            // must be set before this call.
            mEncoder = new AndroidSequenceEncoder(mChannel, Rational.R(1000, mFrameDelay));
            mStartTime = System.currentTimeMillis();
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "startEncode: " + e.getMessage());
            // On failure the encoder stays null, so later addFrame calls return false.
            stopEncode();
        }
    }

    /**
     * False when the encoder is not running or the frame cannot be encoded.
     */
    public synchronized boolean addFrame(Bitmap bitmap) {
        if (mEncoder == null || bitmap == null) {
            return false;
        }
        // Frames are scaled only when both sizes are set above zero and the frame differs from
        // them.
        if (mWidth > 0 && mHeight > 0 && (bitmap.getWidth() != mWidth || bitmap.getHeight() != mHeight)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true);
        }
        try {
            mEncoder.encodeImage(bitmap);
            return true;
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "addFrame: " + e.getMessage());
            return false;
        }
    }

    public synchronized void stopEncode() {
        try {
            if (mEncoder != null) {
                // finish completes the MP4 container; until it runs, the written frames are not a
                // finished file.
                mEncoder.finish();
            }
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "stopEncode: " + e.getMessage());
        } finally {
            // The channel is closed whether or not finish succeeded.
            NIOUtils.closeQuietly(mChannel);
            // Clearing both fields makes a repeated stop harmless and turns later addFrame calls
            // into false.
            mEncoder = null;
            mChannel = null;
        }
    }

    /**
     * Seconds since the encoding started; 0 when it is not running.
     */
    public synchronized long getCurRecordTime() {
        // Wall-clock time truncated to whole seconds: 2999 ms gives 2.
        return mEncoder == null ? 0 : (System.currentTimeMillis() - mStartTime) / 1000;
    }
}
