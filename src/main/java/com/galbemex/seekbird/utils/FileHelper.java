/*
 * Copies a file into the public DCIM/SeekBird folder under a new base name and then registers the
 * copy with the media scanner. The scan uses the application held by ApplicationUtil, so
 * ApplicationUtil.init must have run first.
 */
package com.galbemex.seekbird.utils;

import android.media.MediaScannerConnection;
import android.os.Environment;

import com.galbemex.common.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {
    private static final String TAG = LogUtils.makeLogTag("FileHelper");

    /**
     * Copies the file into the phone's gallery (DCIM/SeekBird) under the given name, keeping its
     * extension, and tells the media scanner; false when it cannot be copied.
     */
    public static boolean copyFileToGallery(File file, String name) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SeekBird");
        // The extension starts at the last dot: the file "a.b.png" with name "x" gives "x.png"; a
        // name with no dot gives no extension.
        int dot = file.getName().lastIndexOf('.');
        File target = new File(dir, name + (dot >= 0 ? file.getName().substring(dot) : ""));
        // The result of mkdirs is not checked; if the folder cannot exist, opening the output
        // throws and the method returns false.
        dir.mkdirs();
        // An existing target with the same name is overwritten.
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            for (int len; (len = in.read(buf)) != -1; ) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "copyFileToGallery: " + e.getMessage());
            return false;
        }
        // The scan runs only after both streams are closed, so the scanner sees the complete file.
        MediaScannerConnection.scanFile(ApplicationUtil.getApp(), new String[]{target.getAbsolutePath()}, null, null);
        return true;
    }
}
