/*
 * Builds a variant of a colour whose alpha channel is scaled. It is one static helper and keeps no
 * state.
 */
package com.elterio.hmmp.helpers;

import android.graphics.Color;

public class ColorUtils {

    /**
     * Scales the colour's own alpha by factor (0 to 1) and keeps its red, green and blue. For
     * example, a half-transparent colour at factor 0.5 comes out a quarter opaque.
     */
    public static int adjustAlpha(int color, float factor) {
        // The product is rounded to an int, so factors from 0 to 1 keep alpha within 0 to 255. For
        // example, full alpha 255 at factor 0.5 gives 127.5, which rounds to 128.
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
