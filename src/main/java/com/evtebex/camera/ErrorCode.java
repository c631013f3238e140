package com.evtebex.camera;

/**
 * Why a camera command failed; handed to the callbacks' onError.
 */
public enum ErrorCode {
    SEND_FAILED,
    OTA_FAILED
}
