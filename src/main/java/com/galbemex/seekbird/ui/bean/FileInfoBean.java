package com.galbemex.seekbird.ui.bean;

/**
 * One file of the album.
 */
public class FileInfoBean {
    private final String fileName;
    private final String filePath;
    private final long fileMillTime;

    public FileInfoBean(String fileName, String filePath, long fileMillTime) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileMillTime = fileMillTime;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileMillTime() {
        return fileMillTime;
    }
}
