/*
 * Image view that exposes its laid-out size to the loader; both values are 0 until the first
 * layout, which is why AlbumArtLoader posts the load when either is 0.
 */
package com.elterio.hmmp.imageloader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewForLoader extends ImageView {
    public ImageViewForLoader(Context context) {
        super(context);
    }

    public ImageViewForLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewForLoader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getViewHeight() {
        return getHeight();
    }

    public int getViewWidth() {
        return getWidth();
    }

}
