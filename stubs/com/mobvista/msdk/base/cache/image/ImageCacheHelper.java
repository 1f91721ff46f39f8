package com.mobvista.msdk.base.cache.image;

import android.content.Context;

/**
 * Stand-in for the Mobvista SDK's image cache. The stand-in wall loads no images, so the cache is
 * always empty and there is nothing to clear.
 */
public class ImageCacheHelper {

    private static final ImageCacheHelper INSTANCE = new ImageCacheHelper();

    public static ImageCacheHelper getInstance(Context context) {
        return INSTANCE;
    }

    public void clearCache() {
    }
}
