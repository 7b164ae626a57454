package com.nornera.android.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps by key, shared by the whole process, the least recently used dropped first once their
 * bytes pass the maximum size (at first an eighth of the heap).
 */
public final class MemoryCache {

    private static final MemoryCache INSTANCE = new MemoryCache();

    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };

    private MemoryCache() {
    }

    public static MemoryCache getInstance(Context context) {
        return INSTANCE;
    }

    public Bitmap get(String key) {
        return CACHE.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        CACHE.put(key, bitmap);
    }

    public static void clear() {
        CACHE.evictAll();
    }

    /** @param maxSize the new maximum, in bytes */
    public static void setMaxMemorySize(int maxSize) {
        CACHE.resize(maxSize);
    }
}
