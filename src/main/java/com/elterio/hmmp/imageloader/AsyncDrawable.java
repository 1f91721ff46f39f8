/*
 * Bitmap-less drawable placed in a view while its art loads, with a weak link back to the task so
 * the view can find and cancel it.
 */
package com.elterio.hmmp.imageloader;

import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

public class AsyncDrawable extends BitmapDrawable {
    private WeakReference<AlbumArtLoadTask> taskRef;

    public AsyncDrawable(AlbumArtLoadTask task) {
        taskRef = new WeakReference<AlbumArtLoadTask>(task);
    }

    public AlbumArtLoadTask getTask() {
        return taskRef.get();
    }
}
