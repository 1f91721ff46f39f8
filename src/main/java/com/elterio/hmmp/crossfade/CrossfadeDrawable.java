/*
 * Shows one drawable while idle and, once startTransition is called, blends from the old drawable
 * into the new one over 200 ms. Both inputs are copied and mutated so that changing their alpha or
 * color filter here leaves the callers' drawables alone. While the blend runs, each draw posts an
 * invalidate on the main looper 16 ms later, so frames keep coming until the blend ends. After
 * that, idle draws show the new drawable.
 */
package com.elterio.hmmp.crossfade;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class CrossfadeDrawable extends Drawable {
    private Handler handler;
    private Runnable invalidateTask;

    private int alpha = 255;
    private Drawable from;
    private Drawable to;
    private long startTime;
    private boolean animating = false;
    /**
     * Picks the drawable shown while idle: from until a transition has finished, and to after
     * that.
     */
    private boolean firstPhase = true;

    public CrossfadeDrawable() {
        handler = new Handler(Looper.getMainLooper());
        invalidateTask = new Runnable() {
            @Override
            public void run() {
                invalidateSelf();
            }
        };
    }

    public CrossfadeDrawable(Drawable from, Drawable to) {
        this();
        this.from = mutableCopy(from);
        this.to = mutableCopy(to);
    }

    /**
     * A null input stays null, and every later use checks for it.
     */
    private Drawable mutableCopy(Drawable drawable) {
        return drawable != null ?
                drawable.getConstantState().newDrawable().mutate()
                : null;
    }

    public void startTransition() {
        startTime = SystemClock.elapsedRealtime();
        animating = true;
        invalidateSelf();
    }

    private static final int INVALIDATE_DURATION = 16;

    @Override
    public void draw(Canvas canvas) {
        if (!animating) {
            Drawable shown = firstPhase ? from : to;
            if (shown != null) shown.draw(canvas);
            return;
        }

        long animationElapsed = SystemClock.elapsedRealtime() - startTime;

        // The crossfade lasts 200 ms
        float percent = animationElapsed / 200f;
        // The last frame clears animating, so idle draws that follow show to and post no more
        // invalidates.
        if (percent >= 1.0f) {
            firstPhase = false;
            animating = false;
            if (to != null) {
                to.setAlpha(alpha);
                to.draw(canvas);
            }
        } else {
            if (from != null) from.setAlpha(Math.round((1.0f - percent) * alpha));
            if (to != null) to.setAlpha(Math.round((percent) * alpha));
            if (from != null) from.draw(canvas);
            if (to != null) to.draw(canvas);
        }

        // This is reached only on animating frames, including the last one, and it schedules the
        // next frame.
        handler.postDelayed(invalidateTask, INVALIDATE_DURATION);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (from != null) from.setColorFilter(colorFilter);
        if (to != null) to.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // A missing drawable counts as opacity 0 when the two are combined.
        return Drawable.resolveOpacity(from != null ? from.getOpacity() : 0, to != null ? to.getOpacity() : 0);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (from != null) from.setBounds(bounds);
        if (to != null) to.setBounds(bounds);
        super.onBoundsChange(bounds);
    }

    /**
     * The value is only stored here. It is applied to the children on animating frames, but idle
     * draws do not apply it.
     */
    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public int getIntrinsicWidth() {
        // Size comes from the target drawable, and -1 means there is no intrinsic size.
        return to != null ? to.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return to != null ? to.getIntrinsicHeight() : -1;
    }
}
