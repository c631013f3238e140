/*
 * Collects small phone-side helpers: reading the name of the joined Wi-Fi and matching it against
 * the camera's network names, hashing a file, formatting a playing time and handing an APK to the
 * installer. The methods share no state. Only the network check builds on another method here; the
 * rest work from the context, path or number they are given.
 */
package com.galbemex.seekbird.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class BaseTools {

    /**
     * The name of the Wi-Fi the phone is on, without quotes; null when unknown.
     */
    public static String getConnectWifiSsid(Context context) {
        // The application context is used to look up the service, so the caller's context is not
        // held by the manager.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // Missing info, an empty name and the platform's unknown-SSID placeholder all come back as
        // null.
        if (ssid == null || ssid.isEmpty() || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return null;
        }
        // The platform reports names in double quotes, for example "\"Cam\"", which becomes Cam.
        // The length check keeps a lone quote character from being cut to nothing.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * True while the phone is on the camera's own Wi-Fi.
     */
    public static boolean isSeekBirdWifiSsid(Context context) {
        String ssid = getConnectWifiSsid(context);
        // The match is a substring test anywhere in the name, against either of two fragments.
        return ssid != null && (ssid.contains("SeekBird-") || ssid.contains("ZhiWan"));
    }

    /**
     * The file's MD5 in upper-case hex; null when it cannot be read.
     */
    public static String md5sum(String path) {
        // try-with-resources closes the stream on both success and failure.
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            // The file is read in 8 KB chunks, so the file size does not set memory use.
            for (int len; (len = in.read(buf)) != -1; ) {
                digest.update(buf, 0, len);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each digest byte becomes two upper-case hex digits, for example -1 becomes FF,
                // giving 32 characters in all.
                hex.append(String.format(Locale.US, "%02X", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * mm:ss, or hh:mm:ss from one hour on.
     */
    public static String secToTimeStr(int seconds) {
        // Example: 3725 seconds is 1 hour, 2 minutes and 5 seconds, giving "01:02:05"; 65 seconds
        // gives "01:05".
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        return hour > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second)
                : String.format(Locale.US, "%02d:%02d", minute, second);
    }

    /**
     * Hands the APK to the system installer.
     */
    public static void install(Context context, File apkFile) {
        // The authority is the package name plus ".fileprovider" and must match a provider
        // declared by the app.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the URI; NEW_TASK allows starting from a context
        // that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
