/*
 * Process-wide bitmap cache, created on the first getInstance call and shared by every
 * AlbumArtLoader and the tasks it starts.
 */
package com.elterio.hmmp.imageloader;

import android.graphics.Bitmap;

public class BitmapMemoryCache {
    public static BitmapMemoryCache instance = null;
    private final String logTag = getClass().getSimpleName();
    private BitmapLruCache cache;

    private BitmapMemoryCache() {
        initCache();
    }

    public static BitmapMemoryCache getInstance() {
        if (instance == null) {
            instance = new BitmapMemoryCache();
        }

        return instance;
    }

    /**
     * Separated so that no two ids and sizes share a key. Example: id 12 at 300x200 gives
     * "12_300x200".
     */
    public static String buildKey(Object id, int width, int height) {
        return new StringBuffer().append(String.valueOf(id))
                .append('_').append(width)
                .append('x').append(height)
                .toString();
    }

    /**
     * The limit is one eighth of the maximum heap in kilobytes: a 64 MB heap gives 65536 / 8 =
     * 8192.
     */
    private void initCache() {
        int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = memClass / 8;

        cache = new BitmapLruCache(cacheSize);
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    /**
     * Keeps the first bitmap stored for a key; a later put with the same key, or a null bitmap, is
     * ignored.
     */
    public synchronized void put(String key, Bitmap bitmap) {
        Bitmap cachedVal = get(key);
        if (cachedVal == null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }
}
