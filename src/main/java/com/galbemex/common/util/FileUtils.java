package com.galbemex.common.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    private static final String TAG = LogUtils.makeLogTag("FileUtils");

    /**
     * Length of the file in bytes, 0 when it does not exist.
     */
    public static long fileSize(File file) {
        return file != null && file.isFile() ? file.length() : 0;
    }

    /**
     * Writes the bitmap as PNG; false when it cannot be written.
     */
    public static boolean saveBitmap2File(String path, Bitmap bitmap) {
        try (FileOutputStream fos = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "saveBitmap2File: " + e.getMessage());
            return false;
        }
    }
}
