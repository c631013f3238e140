/*
 * The folder getters return absolute paths, and the app's own folders are created when asked for.
 * getFileInfo turns a folder's regular files into beans. The delete methods report to
 * IFileOperation before returning. scanDirAsync collects the paths of the folders' entries and
 * passes them to the platform media scanner.
 */
package com.galbemex.seekbird.helper;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.galbemex.seekbird.ui.bean.FileInfoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The app's picture, video and firmware folders, and listing and deleting their files.
 */
public class FileInfoHelper {

    public interface IFileOperation {
        /**
         * errorType 0: a file could not be deleted (errorCode: how many); 1: nothing to delete.
         */
        void onResult(boolean isSuccess, int errorType, int errorCode);
    }

    /**
     * Pictures in the phone's gallery (DCIM/SeekBird).
     */
    public static String getPictureFileDir(Context context) {
        // The context is unused, and this folder is not created here, unlike those from appDir.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SeekBird").getAbsolutePath();
    }

    /**
     * Pictures of the app's own album.
     */
    public static String getPictureFileDir2(Context context) {
        return appDir(context, "picture");
    }

    public static String getVideoFileDir2(Context context) {
        return appDir(context, "video");
    }

    public static String getFirmwareFileDir(Context context) {
        return appDir(context, "firmware");
    }

    private static String appDir(Context context, String name) {
        // getExternalFilesDir returns null when external storage is unavailable, in which case the
        // folder goes under the internal files directory. The result of mkdirs is ignored.
        File dir = context.getExternalFilesDir(name);
        if (dir == null) {
            dir = new File(context.getFilesDir(), name);
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static List<FileInfoBean> getFileInfo(String folderPath) {
        List<FileInfoBean> list = new ArrayList<>();
        // listFiles returns null when the path is not a folder or cannot be read, which gives an
        // empty list. Subfolders are skipped, and the order is the file system's, unsorted.
        File[] files = new File(folderPath).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    list.add(new FileInfoBean(f.getAbsolutePath(), f.lastModified()));
                }
            }
        }
        return list;
    }

    public static void deleteFile(Set<FileInfoBean> files, IFileOperation operation) {
        if (files == null || files.isEmpty()) {
            // A null or empty set reports failure with type 1 and code 0.
            operation.onResult(false, 1, 0);
            return;
        }
        int failed = 0;
        for (FileInfoBean bean : files) {
            if (!delete(bean)) {
                failed++;
            }
        }
        // Three files with one failure report (false, 0, 1).
        operation.onResult(failed == 0, 0, failed);
    }

    public static void deleteOneFile(FileInfoBean bean, IFileOperation operation) {
        boolean ok = delete(bean);
        operation.onResult(ok, 0, ok ? 0 : 1);
    }

    private static boolean delete(FileInfoBean bean) {
        File file = new File(bean.getFilePath());
        // A file that is already gone counts as deleted: delete() is false, but exists() is false
        // too.
        return file.delete() || !file.exists();
    }

    /**
     * Tells the media scanner about every file in the folders, so that gallery apps show them.
     */
    public static void scanDirAsync(Context context, String[] dirs, MediaScannerConnection.OnScanCompletedListener listener) {
        List<String> paths = new ArrayList<>();
        for (String dir : dirs) {
            // Null entries are skipped, and folders are not searched recursively. Subfolders are
            // added as paths too, since there is no isFile check.
            File[] files = dir == null ? null : new File(dir).listFiles();
            if (files != null) {
                for (File f : files) {
                    paths.add(f.getAbsolutePath());
                }
            }
        }
        // With no paths, the scanner is not called, and so neither is the listener. Null MIME
        // types leave the scanner to infer the types from the file names.
        if (!paths.isEmpty()) {
            MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, listener);
        }
    }
}
