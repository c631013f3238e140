package com.galbemex.seekbird.utils;

/**
 * Facts about the phone's system.
 */
public class SystemUtil {

    /**
     * True on Huawei's HarmonyOS, which reports its brand through com.huawei.system.BuildEx.
     */
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            Object brand = buildEx.getMethod("getOsBrand").invoke(buildEx);
            return "harmony".equalsIgnoreCase(String.valueOf(brand));
        } catch (Exception e) {
            return false;
        }
    }
}
