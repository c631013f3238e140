/*
 * Listener for a device's battery state and command send errors.
 */
package com.evtebex.camera.callback;

import com.evtebex.camera.ErrorCode;

public interface BatteryCallback {
    void receiveBattery(boolean isCharge, int percent); // 接收到的设备电量

    void onError(ErrorCode errorCode, Exception exception); // 命令发送错误通知
}
