/*
 * Keeps decoded bitmaps in memory, keyed by file path, in one lazily created shared instance. An
 * entry stays until release or reset empties the whole map.
 */
package com.zalbevia.student.manager;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * The memory cache of decoded images, by file path.
 */
public class CacheManager {
    private static CacheManager instance;
    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public Bitmap get(String path) {
        return bitmaps.get(path);
    }

    public void put(String path, Bitmap bitmap) {
        bitmaps.put(path, bitmap);
    }

    /**
     * Has the same effect as reset(): both empty the whole map at once.
     */
    public void release() {
        bitmaps.clear();
    }

    public void reset() {
        bitmaps.clear();
    }
}
