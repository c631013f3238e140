/*
 * Base class for device event listeners: subclasses must handle video frames, while audio, angle,
 * error, lost-row, connection and button callbacks default to doing nothing, so only the needed
 * ones need overriding.
 */
package com.evtebex.camera.callback;

import android.graphics.Bitmap;

import com.evtebex.camera.ErrorCode;

public abstract class CameraCallback {
    public void receiveAudio(byte[] audio) {
    } // 接收到的设备音频流

    public abstract void receiveVedio(Bitmap bitmap, float angle,
                                      int widthPixel, int heightPixel, int screenWidth);// 接收到的设备视频流，bitmap，角度度数，视频流宽度，视频流高度，设备屏幕宽度

    public void changeAngle(float newAngle) {
    } // 设备角度度数

    public void onError(ErrorCode errorCode, Exception exception) {
    } // 命令发送错误通知
    public void lostBitmap(int startRow, int endRow, int column) {
    } // 发送掉包图片

    public void connectSuccess(boolean isSuccess) {
    } // 连接状态回调

    public void btnPhotoPress(boolean isLongPress) {
    } // 设备按键动作

}
