/*
 * Listener that gets a version string or an error report.
 */
package com.evtebex.camera.callback;

import com.evtebex.camera.ErrorCode;

public interface VersionCallback {
    void onGetVersion(String version);
    void onError(ErrorCode errorCode, Exception exception);
}
