/*
 * Plain holder of the fields with getters and setters.
 */
package com.galbemex.seekbird.config;

/**
 * The app and firmware versions that the downloaded version config offers.
 */
public class VersionCfg {
    private int appVerCode;
    /**
     * appVerName and appPrompt start as empty strings and have no setters here, while the other
     * strings start as null.
     */
    private String appVerName = "";
    private String appPrompt = "";
    private String appUrl;
    private String firmwareVer;
    private String firmwareUrl;
    private String firmwareMd5;

    public int getAppVerCode() {
        return appVerCode;
    }

    public void setAppVerCode(int appVerCode) {
        this.appVerCode = appVerCode;
    }

    public String getAppVerName() {
        return appVerName;
    }

    public String getAppPrompt() {
        return appPrompt;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getFirmwareVer() {
        return firmwareVer;
    }

    public void setFirmwareVer(String firmwareVer) {
        this.firmwareVer = firmwareVer;
    }

    public String getFirmwareUrl() {
        return firmwareUrl;
    }

    public void setFirmwareUrl(String firmwareUrl) {
        this.firmwareUrl = firmwareUrl;
    }

    public String getFirmwareMd5() {
        return firmwareMd5;
    }

    public void setFirmwareMd5(String firmwareMd5) {
        this.firmwareMd5 = firmwareMd5;
    }
}
