package com.evtebex.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NetworkUtils {

    // 将表示ip的整数转成ipv4的字符串地址
    public static String intToIpAddress(int ip) {
        byte[] bytes = null;
        // WifiInfo gives the address with the first octet in the low byte, so little-endian hosts
        // reverse it to get network order first.
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            // Always four bytes, so a leading octet of zero is kept.
            bytes = ByteBuffer.allocate(4).putInt(Integer.reverseBytes(ip)).array();
        } else {
            bytes = ByteBuffer.allocate(4).putInt(ip).array();
        }
        String ipAddress = null;
        // Four bytes always form an address; the catch only answers the checked exception.
        try {
            ipAddress = InetAddress.getByAddress(bytes).getHostAddress();
        } catch (UnknownHostException e) {
        }
        return ipAddress;
    }

    // 获得手机的WiFi的IP地址
    public static String getWifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return intToIpAddress(wifiInfo.getIpAddress());
    }
}
