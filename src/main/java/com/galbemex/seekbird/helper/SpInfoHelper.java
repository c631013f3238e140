package com.galbemex.seekbird.helper;

import com.galbemex.seekbird.utils.ApplicationUtil;
import com.galbemex.seekbird.utils.SPUtils;

/**
 * Named preference values of the app.
 */
public class SpInfoHelper {
    private static final String FIRST_LOAD = "FirstLoad";

    /**
     * True on the app's first start only; the flag is cleared as it is read.
     */
    public static boolean getFirstLoad() {
        SPUtils sp = SPUtils.getInstance(ApplicationUtil.getApp());
        boolean first = sp.getBoolean(FIRST_LOAD, true);
        if (first) {
            sp.put(FIRST_LOAD, false);
        }
        return first;
    }
}
