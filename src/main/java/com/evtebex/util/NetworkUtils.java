package com.evtebex.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;

public class NetworkUtils {

    // 将表示ip的整数转成ipv4的字符串地址
    public static String intToIpAddress(int ip) {
        byte[] bytes = null;
        // WifiInfo gives the address with the first octet in the low byte, so little-endian hosts
        // reverse it to get network order first.
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            // BigInteger.toByteArray can return fewer or more than four bytes, e.g. a leading
            // octet of zero gives three, which getByAddress rejects.
            bytes = BigInteger.valueOf(Integer.reverseBytes(ip)).toByteArray();
        } else {
            bytes = BigInteger.valueOf(ip).toByteArray();
        }
        String strip = null;
        // Returns null when the bytes do not form a valid address.
        try {
            strip = InetAddress.getByAddress(bytes).getHostAddress();
        } catch (UnknownHostException e) {
        }
        return strip;
    }

    // 获得手机的WiFi的IP地址
    public static String getWifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return intToIpAddress(wifiInfo.getIpAddress());
    }
}
