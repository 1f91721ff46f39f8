package com.elterio.hmmp.artwork;

import android.content.Context;
import android.graphics.Bitmap;

import com.elterio.hmmp.imageloader.AlbumArtLoadTask;
import com.elterio.hmmp.imageloader.BitmapMemoryCache;
import com.elterio.hmmp.imageloader.ImageViewForLoader;

/**
 * An AlbumArtLoadTask for a fixed size and no view: the inherited code decodes the album's art
 * (without placeholder) and caches it under BitmapMemoryCache.buildKey(albumId, width, height);
 * the result, or null, goes to the callback on the main thread.
 */
public class ArtworkTask extends AlbumArtLoadTask {

    /**
     * Receives the decoded art, or null when the album has none.
     */
    public interface ArtworkCallback {
        void onLoaded(Bitmap bitmap);
    }

    /**
     * Stands in for the view the parent reads its target size from. Held here because the parent
     * holds it only weakly.
     */
    private final ImageViewForLoader sizeHolder;
    private final ArtworkCallback callback;

    /** Must be created on the main thread. */
    public ArtworkTask(Context context, final int width, final int height, ArtworkCallback callback) {
        this(context, new ImageViewForLoader(context) {
            @Override
            public int getViewWidth() {
                return width;
            }

            @Override
            public int getViewHeight() {
                return height;
            }
        }, callback);
    }

    private ArtworkTask(Context context, ImageViewForLoader sizeHolder, ArtworkCallback callback) {
        super(context, sizeHolder, BitmapMemoryCache.getInstance(), false);
        this.sizeHolder = sizeHolder;
        this.callback = callback;
    }

    /**
     * Replaces the parent's delivery to a view; the callback gets the bitmap or null as is.
     */
    @Override
    protected void deliverBitmap(Bitmap artwork) {
        callback.onLoaded(artwork);
    }
}
