/*
 * Process-wide in-memory map from long keys to strings, created lazily by a double-checked
 * singleton; entries live until removed or the process ends.
 */
package com.fenvilin.letalk.utils;

import android.util.LongSparseArray;

public class SparseStringCache {

    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * other threads.
     */
    private static volatile SparseStringCache instance;

    private LongSparseArray<String> cache;

    public static SparseStringCache getInstance() {
        if (instance == null) {
            synchronized (SparseStringCache.class) {
                if (instance == null) {
                    instance = new SparseStringCache();
                }
            }
        }
        return instance;
    }

    private SparseStringCache() {
        cache = new LongSparseArray<>();
    }

    public void saveString(long key, String value) {
        cache.put(key,value);
    }

    public void removeString(long key) {
        if (cache.indexOfKey(key) >= 0) {
            cache.remove(key);
        }
    }

    /**
     * 取出缓存的string，没有时返回空串
     *
     * @param key
     */
    public String getString(long key) {
        String value = "";
        // A key stored with a null value passes this check and returns null, not the empty string.
        if (cache.indexOfKey(key) >= 0) {
             value = cache.get(key);
        }
        return value;
    }
}
