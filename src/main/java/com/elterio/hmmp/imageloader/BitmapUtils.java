/*
 * Helpers for scaled decoding and for finding the load task behind an image view. Each options
 * method first decodes bounds only. computeSampleOptions then turns the measured size into fresh
 * options with a power-of-two sample size for the real decode.
 */
package com.elterio.hmmp.imageloader;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.FileDescriptor;
import java.io.InputStream;

public class BitmapUtils {

    public static BitmapFactory.Options resourceOptions(
            final Resources res, int resId, int width, int height) {
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, opts);

        return computeSampleOptions(opts, width, height);
    }

    /**
     * Doubles the sample size while both halved dimensions, divided by it, stay above the target.
     * Example: a 1200x800 image for a 300x200 view halves to 600x400, which passes at 1. At 2 it
     * gives 300x200, no longer above the target, so 2 is used and the decode is 600x400. An image
     * already within the target keeps 1.
     */
    private static BitmapFactory.Options computeSampleOptions(
            final BitmapFactory.Options opts, int width, int height) {
        final int imageHeight = opts.outHeight;
        final int imageWidth = opts.outWidth;

        int sampleSize = 1;
        if (imageHeight > height || imageWidth > width) {
            final int halfHeight = imageHeight / 2;
            final int halfWidth = imageWidth / 2;
            while ((halfHeight / sampleSize) > height
                    && (halfWidth / sampleSize) > width) {
                sampleSize *= 2;
            }
        }

        final BitmapFactory.Options calculatedOpts = new BitmapFactory.Options();
        calculatedOpts.inSampleSize = sampleSize;
        calculatedOpts.inJustDecodeBounds = false;
        return calculatedOpts;
    }

    public static BitmapFactory.Options fileOptions(
            final FileDescriptor fd, int width, int height) {
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, opts);

        return computeSampleOptions(opts, width, height);
    }

    public static BitmapFactory.Options streamOptions(
            final InputStream is, int width, int height) {
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, opts);

        return computeSampleOptions(opts, width, height);
    }

    /**
     * Returns null when the view shows anything other than an AsyncDrawable, or when the task
     * behind it has been collected.
     */
    public static AlbumArtLoadTask getAlbumTask(final ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof AsyncDrawable) {
            final AsyncDrawable ph = (AsyncDrawable) drawable;
            return ph.getTask();
        }

        return null;
    }
}
