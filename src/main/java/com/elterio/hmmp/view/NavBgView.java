package com.elterio.hmmp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills the view with black, then draws a blue glow that fades to black from the top-left corner.
 */
public class NavBgView extends View {
    private int radius;
    public NavBgView(Context context) {
        this(context, null);
    }

    public NavBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The gradient ends 150 px inside the circle, and CLAMP keeps the rim black. For example,
        // a height of 400 gives a 250 px fade; 150 px or less gives a 1 px one, as the radius must
        // be positive.
        paint.setShader(new RadialGradient(0,0,Math.max(1,radius-150),Color.BLUE,Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawCircle(0,0,radius,paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius follows the view height, so the circle always reaches the bottom edge.
        radius = h;
    }
}
