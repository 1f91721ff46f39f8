/*
 * A horizontal bar that fills progress/max of the view's width from the left in one solid colour.
 * getMax treats any max of 0 or less as 1, so the division in onDraw always has a positive
 * divisor. setProgress and setColor redraw at once, while setMax takes effect on the next draw.
 */
package com.elterio.hmmp.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elterio.hmmp.R;

public class ProgressBar extends View {
    private int color;
    private Paint paint;
    private int max;
    private int progress;

    public ProgressBar(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, final AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProgressBar, 0, 0);
            try {
                // Without attrs, or without this attribute, the colour stays 0, which is fully
                // transparent.
                color = typedArray.getColor(R.styleable.ProgressBar_progressColor, 0);
            } finally {
                typedArray.recycle();
            }
        }

        paint = new Paint();
        paint.setColor(color);
    }

    public int getColor() {
        return color;
    }

    public int getMax() {
        // A max of 0 or less reads as 1, so with max unset any progress of 1 or more fills the
        // whole width.
        return max > 0 ? max : 1;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With max 200, progress 50 and a width of 400, the fraction is 0.25 and the bar is 100 px
        // wide.
        float fraction = (float) getProgress() / getMax();
        canvas.drawRect(0, 0, fraction * getWidth(), getHeight(), paint);
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    public void setMax(int max) {
        // No redraw here; the new max shows on the next invalidate, such as the one in
        // setProgress.
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
