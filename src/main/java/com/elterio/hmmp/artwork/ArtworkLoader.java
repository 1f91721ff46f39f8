/*
 * A lazily created singleton that loads album art of a given size in the background through
 * ArtworkTask. getCached reads already decoded art straight from BitmapMemoryCache, using the same
 * key the task stores it under. init stores the application context that every later load passes
 * to the task, so a load before init gives the task a null context.
 */
package com.elterio.hmmp.artwork;

import android.content.Context;
import android.graphics.Bitmap;

import com.elterio.hmmp.imageloader.BitmapMemoryCache;

/**
 * Album art at a fixed size for the notification, shared with imageloader's memory cache.
 * init must be called (PlaybackService.onCreate) before load.
 */
public class ArtworkLoader {
    private static ArtworkLoader instance = null;
    private Context context;

    private ArtworkLoader() {
    }

    public static ArtworkLoader getInstance() {
        if (instance == null) {
            instance = new ArtworkLoader();
        }
        return instance;
    }

    /** Keeps the application context the decoding reads the media store with. */
    public static void init(Context context) {
        // The application context is kept rather than the caller's, so a service or activity is
        // not held by this static instance.
        getInstance().context = context.getApplicationContext();
    }

    /** Null when this album's art at this size is not cached. */
    public Bitmap getCached(long albumId, int width, int height) {
        return BitmapMemoryCache.getInstance().get(BitmapMemoryCache.buildKey(albumId, width, height));
    }

    /** Call on the main thread; the callback runs there too, with null when there is no art. */
    public void load(long albumId, int width, int height, ArtworkTask.ArtworkCallback callback) {
        // Each call starts its own task and repeated requests for one album are not merged, so
        // checking getCached first avoids a second decode.
        new ArtworkTask(context, width, height, callback).execute(albumId);
    }
}
