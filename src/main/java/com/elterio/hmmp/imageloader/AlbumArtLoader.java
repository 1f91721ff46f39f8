/*
 * Fluent entry point for showing album art. withAlbumId and withFallback set fields, then into
 * checks the view's current load. It shows a cached bitmap when one matches the id and view size,
 * and otherwise starts an AlbumArtLoadTask. The settings stay on the instance across calls to
 * into.
 */
package com.elterio.hmmp.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

public class AlbumArtLoader {
    private long albumId = 0;
    private boolean useFallback = false;
    private Context context;
    private BitmapMemoryCache bitmapCache;

    public AlbumArtLoader(Context context) {
        this.context = context;
        bitmapCache = BitmapMemoryCache.getInstance();
    }

    private void loadAlbumArt(long albumId, ImageViewForLoader imageView) {
        loadIfChanged(albumId, imageView);
    }

    /**
     * The AsyncDrawable is set before execute, so the view already points at the new task when
     * deliverBitmap or cancelIfDifferent checks it.
     */
    private void startTask(final ImageViewForLoader imageView, final long albumId) {
        final AlbumArtLoadTask newTask =
                new AlbumArtLoadTask(context, imageView, bitmapCache, useFallback);
        final AsyncDrawable ph = new AsyncDrawable(newTask);
        imageView.setImageDrawable(ph);
        newTask.execute(albumId);
    }

    private void loadIfChanged(final long albumId, final ImageViewForLoader imageView) {
        if (cancelIfDifferent(albumId, imageView)) {

            if (imageView.getViewWidth() != 0 && imageView.getViewHeight() != 0) {
                displayFromCache(albumId, imageView);
            } else {
                // wait for layout so the view has a size
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        displayFromCache(albumId, imageView);
                    }
                });
            }
        }
    }

    /**
     * The key uses the view's current size: id 12 at 300x200 looks up 12_300x200, so the same
     * album at another size is loaded separately.
     */
    private void displayFromCache(long albumId, ImageViewForLoader imageView) {
        Bitmap artwork = bitmapCache.get(BitmapMemoryCache.buildKey(albumId,
                imageView.getViewWidth(), imageView.getViewHeight()));

        if (artwork != null) {
            imageView.setImageBitmap(artwork);
        } else {
            startTask(imageView, albumId);
        }
    }

    /**
     * Returns false only when the view's current task has the same album id, which leaves that
     * load running. A task for a different id is cancelled, and a view with no pending task always
     * proceeds.
     */
    private boolean cancelIfDifferent(long anotherAlbumId, ImageViewForLoader imageView) {
        boolean perform = true;
        AlbumArtLoadTask task = BitmapUtils.getAlbumTask(imageView);
        if (task != null) {
            long existingAlbumId = task.getAlbumId();
            if (existingAlbumId != anotherAlbumId) {
                task.cancel(true);
            } else {
                perform = false;
            }
        }

        return perform;
    }

    public AlbumArtLoader withFallback() {
        useFallback = true;
        return this;
    }

    public AlbumArtLoader withAlbumId(long id) {
        albumId = id;
        return this;
    }

    public void into(ImageViewForLoader imageView) {
        loadAlbumArt(albumId, imageView);
    }
}
