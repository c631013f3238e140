/*
 * One process-wide map. The synchronized methods serialize access from any thread, and a value
 * stays until clearData or until the process ends.
 */
package com.galbemex.seekbird.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory hand-over of data between screens, by key.
 */
public class SaveDataHelper {
    private static final SaveDataHelper instance = new SaveDataHelper();
    private final Map<String, Object> mData = new HashMap<>();

    public static SaveDataHelper getInstance() {
        return instance;
    }

    public synchronized void saveData(String key, Object data) {
        // A second save under the same key replaces the first. getData returns null both for a
        // missing key and for a stored null.
        mData.put(key, data);
    }

    public synchronized Object getData(String key) {
        return mData.get(key);
    }

    public synchronized void clearData(String key) {
        mData.remove(key);
    }
}
