package com.elterio.hmmp.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class StrokeTextView extends TextView {

    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Draws the text twice: first a 1.5 px black outline, then the normal fill on top. The colours
     * are saved beforehand because setTextColor replaces them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 1. Change the state of TextView to get strokes (Change color &
        // stroke width)
        ColorStateList states = getTextColors(); // get the state

        getPaint().setStyle(Paint.Style.STROKE); // Set the style of the Paint object to stroke.
        getPaint().setStrokeWidth(1.5f);// set the stroke width
        setTextColor(Color.BLACK);// set the color

        super.onDraw(canvas); // Draw the stroke

        // 2.Reset all state of TextView (color: original colors, Style:fill)
        getPaint().setStyle(Paint.Style.FILL); // Set the style of the Paint object.
        // Restoring the whole ColorStateList, not one colour, keeps the per-state colours.
        setTextColor(states); // reset the text state
        super.onDraw(canvas); // Draw the color of text again

    }

}
