/*
 * Decodes the artwork for one album id on a background thread, scaled down for the target view,
 * and hands it back to that view. loadInBackground reads the view size, and decodeAlbumArt tries a
 * stream from the media album-art URI, then a file descriptor, then a bundled placeholder. A
 * decoded bitmap is stored in the shared memory cache. deliverBitmap runs on the main thread and
 * sets the bitmap only if the view still holds this task, so a view reused for another album never
 * shows a late result.
 */
package com.elterio.hmmp.imageloader;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;

import com.elterio.hmmp.R;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class AlbumArtLoadTask extends AsyncTask<Long, Void, Bitmap> {
    /**
     * Base content URI; the album id is appended to it as the last path segment.
     */
    private final static Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");
    protected BitmapMemoryCache memoryCache = null;
    protected long albumId = 0;
    /**
     * Held weakly so a running task does not keep a discarded view alive; a cleared reference
     * makes the task skip both decoding and delivery.
     */
    private WeakReference<ImageViewForLoader> imageViewRef;
    private Context context;
    private boolean showPlaceholder;
    private final String logTag = getClass().getSimpleName();

    public AlbumArtLoadTask(Context context, ImageViewForLoader imageView, BitmapMemoryCache cache, boolean fallback) {
        imageViewRef = new WeakReference<ImageViewForLoader>(imageView);
        memoryCache = cache;
        this.context = context;
        showPlaceholder = fallback;
    }

    /**
     * Decodes the bundled placeholder image, subsampled by BitmapUtils toward the given view size.
     */
    private Bitmap decodePlaceholder(int width, int height) {
        BitmapFactory.Options opts =
                BitmapUtils.resourceOptions(context.getResources(), R.drawable.ic_artist_big, width, height);
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_artist_big, opts);
    }

    /**
     * Second route for artwork: opens the URI as a read-only file descriptor and reads bounds and
     * pixels through the same descriptor. The descriptor is closed whenever it was opened. Returns
     * null when no descriptor comes back or the URI cannot be opened.
     */
    private Bitmap decodeFromUri(Uri artworkUri, int width, int height) {
        Bitmap artwork = null;
        ParcelFileDescriptor artworkFile = null;
        try {
            artworkFile = context.getContentResolver().openFileDescriptor(artworkUri, "r");
            if (artworkFile != null) {
                FileDescriptor fd = artworkFile.getFileDescriptor();
                BitmapFactory.Options opts = BitmapUtils.fileOptions(fd, width, height);
                artwork = BitmapFactory.decodeFileDescriptor(fd, null, opts);
            }
        } catch (FileNotFoundException e) {
            // no artwork for this URI
        } finally {
            if (artworkFile != null) {
                try {
                    artworkFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return artwork;
    }

    private Bitmap decodeAlbumArt(Long albumId, int width, int height) {
        Bitmap artwork = null;
        // A negative id with fallback on goes straight to the placeholder without touching the
        // resolver.
        if (albumId < 0 && showPlaceholder) {
            artwork = decodePlaceholder(width, height);
        } else {
            final ContentResolver resolver = context.getContentResolver();
            final Uri artworkUri = ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
            if (artworkUri != null) {
                InputStream is = null;
                try {
                    // first pass reads the bounds only, so the stream is reopened for decoding
                    is = resolver.openInputStream(artworkUri);
                    BitmapFactory.Options opts = BitmapUtils.streamOptions(is, width, height);
                    is.close();
                    is = resolver.openInputStream(artworkUri);
                    artwork = BitmapFactory.decodeStream(is, null, opts);
                } catch (FileNotFoundException e) {
                    // When the stream cannot be opened, the descriptor route is tried. The
                    // placeholder is used only if that also yields nothing and fallback is on;
                    // other IO errors leave the result null.
                    artwork = decodeFromUri(artworkUri, width, height);
                    if (artwork == null && showPlaceholder) {
                        artwork = decodePlaceholder(width, height);
                    }
                } catch (IOException e) {
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }

        return artwork;
    }

    /**
     * Stays 0 until loadInBackground stores the id, so a task that has not started yet reports 0
     * to AlbumArtLoader.cancelIfDifferent.
     */
    public long getAlbumId() {
        return albumId;
    }

    protected Bitmap loadInBackground(final Long... albumId) {
        this.albumId = albumId[0];
        final ImageViewForLoader imageView = imageViewRef.get();
        Bitmap artwork = null;
        if (imageView != null) {
            artwork = decodeAlbumArt(this.albumId,
                    imageView.getViewWidth(), imageView.getViewHeight());

            // Cached under the id and the view size read here, the same key
            // AlbumArtLoader.displayFromCache builds while the view size is unchanged.
            if (artwork != null) {
                cacheBitmap(artwork, imageView.getViewWidth(), imageView.getViewHeight());
            }
        }

        return artwork;
    }

    protected void deliverBitmap(final Bitmap artwork) {
        Bitmap target = artwork;
        // A cancelled task never sets a bitmap, even if decoding finished.
        if (isCancelled()) {
            target = null;
        }

        final ImageViewForLoader imageView = imageViewRef.get();
        if (imageView != null) {
            final AlbumArtLoadTask task = BitmapUtils.getAlbumTask(imageView);
            // Identity check against the task stored in the view's current drawable; if a newer
            // load replaced it, this result is dropped.
            if (this == task && target != null) {
                imageView.setImageBitmap(target);
            }
        }
    }

    protected void cacheBitmap(final Bitmap artwork, int width, int height) {
        memoryCache.put(
                BitmapMemoryCache.buildKey(albumId, width, height), artwork);
    }

    @Override
    protected Bitmap doInBackground(final Long... albumIds) {
        return loadInBackground(albumIds);
    }

    @Override
    protected void onPostExecute(final Bitmap bitmap) {
        deliverBitmap(bitmap);
    }
}
