/*
 * An immutable pair of an album file's path and a millisecond time, set once in the constructor.
 */
package com.galbemex.seekbird.ui.bean;

/**
 * One file of the album.
 */
public class FileInfoBean {
    private final String filePath;
    private final long fileMillTime;

    public FileInfoBean(String filePath, long fileMillTime) {
        this.filePath = filePath;
        this.fileMillTime = fileMillTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileMillTime() {
        return fileMillTime;
    }
}
