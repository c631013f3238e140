/*
 * Listener for OTA progress percentages and error reports.
 */
package com.evtebex.camera.callback;

import com.evtebex.camera.ErrorCode;

public interface OTACallback {
    void onPercent(int percent);
    void onError(ErrorCode errorCode, Exception exception);
}
