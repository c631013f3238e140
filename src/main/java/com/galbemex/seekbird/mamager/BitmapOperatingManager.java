/*
 * Holds one MP4Encoder and turns a stream of bitmaps into an MP4 file. startBitmapToMp4 opens a
 * recording, addBitmap feeds frames (optionally mirrored), and stopBitmapToMp4 finishes the file
 * and drops the encoder. The encoder field is the shared state: adds return false and time queries
 * return 0 while no recording is open. Separate helpers mirror or scale a bitmap into a new one.
 */
package com.galbemex.seekbird.mamager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;

import com.galbemex.common.util.LogUtils;
import com.galbemex.seekbird.utils.bitmap.bitmp4.MP4Encoder;

public class BitmapOperatingManager {

    private final String TAG = BitmapOperatingManager.class.getSimpleName();

    /**
     * Null between recordings, and every method that uses it checks for null first.
     */
    private MP4Encoder encoder;

    public volatile static BitmapOperatingManager instance;

    public BitmapOperatingManager(){

    }
    public static BitmapOperatingManager getInstance(){

        if(instance == null){
            synchronized (BitmapOperatingManager.class){
                if(instance == null){
                    instance = new BitmapOperatingManager();
                }
            }
        }
        return instance;
    }

    //mp4编码
    public void startBitmapToMp4(String savePath , int width ,int height){
        // Each start replaces the encoder; a recording that was never stopped is finished first.
        if (encoder != null) {
            encoder.stopEncode();
        }
        encoder  = new MP4Encoder();
        encoder.setFrameDelay(50);
        encoder.setOutputFilePath(savePath);
        encoder.setOutputSize(width,height);
        encoder.startEncode();
    }

    public boolean addBitmap(Bitmap bitmap){

        // A turn of -1 means no transform, so the bitmap reaches the encoder unchanged.
        return addBitmap(bitmap ,-1);
    }

    public boolean addBitmap(Bitmap bitmap ,int turn) {
        boolean flag = false;
        try {
            if (encoder == null) {
                LogUtils.LOGE(TAG, "encoder is null");
                return false;
            }
            // Any exception from the transform or the encoder is caught and logged, so the caller
            // only sees false.
            if (encoder.addFrame(bitmapOperating(bitmap ,turn))) {
                flag = true;
            } else {
                LogUtils.LOGE(TAG, "addFrame failed !!!");
            }
        }catch (Exception exception){
            Log.e(TAG, "addBitmap Exception e = " + exception.toString());
        }
        return flag;
    }

    public void stopBitmapToMp4(){
        if (encoder == null) {
            Log.e(TAG, "encoder is null");
            return;
        }
        encoder.stopEncode();
        // Clearing the field makes later addBitmap calls return false until the next start.
        encoder = null;
        Log.i(TAG, "stopBitmapToMp4");
    }

    public long getCurRecordTimes(){
        if (encoder == null)
            return 0;
        return encoder.getCurRecordTime();
    }

    public Bitmap bitmapToMirrorLeft(Bitmap bitmap){
        return bitmapOperating(bitmap ,1);
    }

    public Bitmap bitmapToMirrorRight(Bitmap bitmap){
        return bitmapOperating(bitmap ,2);
    }

    /**
     * A turn of -1 returns the source untouched. A turn of 2 flips it horizontally with a scale of
     * (-1, 1) and copies it onto a fresh ARGB_8888 bitmap of the same size.
     */
    private Bitmap bitmapOperating(Bitmap source ,int turn) {
        if (turn == -1) {
            return source;
        }
        if (source == null)
            return null;
        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); //创建一个空的bitmap
        Canvas canvas = new Canvas(resultBitmap);

        Matrix matrix = new Matrix();
        if (turn == 1) {
            return source;
        } else if (turn == 2) {
            matrix.postScale(-1, 1);
        }
        // createBitmap applies the matrix. A horizontal flip keeps width and height, so srcRect
        // and dstRect match and the draw copies pixels one to one.
        Bitmap mirrorRightBitmap = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
        Rect srcRect = new Rect(0, 0, mirrorRightBitmap.getWidth(), mirrorRightBitmap.getHeight());
        Rect dstRect = new Rect(0, 0, width, height);
        canvas.drawBitmap(mirrorRightBitmap, srcRect, dstRect, null);
        return resultBitmap;
    }

    /**
     * 将bitmap按照比例缩放
     * @param source
     * @param ratio
     * @return
     */
    public Bitmap bitMapScale(Bitmap source, float ratio){
        // Scales both axes by the same ratio: 0.5 on a 400x300 bitmap gives 200x150. Filtering is
        // on for smoother results.
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                source.getHeight(), matrix, true);
    }
}
