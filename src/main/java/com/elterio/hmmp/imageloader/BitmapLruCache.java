/*
 * LRU cache of bitmaps whose sizes are counted in kilobytes, the same unit as the limit
 * BitmapMemoryCache passes in.
 */
package com.elterio.hmmp.imageloader;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

public class BitmapLruCache extends LruCache<String, Bitmap> {
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Example: a 300x300 bitmap at 4 bytes per pixel has 360000 bytes and counts as 351. Older
     * platforms get the byte count from row bytes times height.
     */
    protected int getBitmapSize(String key, Bitmap bitmap) {
        int size = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            size = bitmap.getByteCount() / 1024;
        } else {
            size = (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
        }
        return size;
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return getBitmapSize(key, bitmap);
    }
}
