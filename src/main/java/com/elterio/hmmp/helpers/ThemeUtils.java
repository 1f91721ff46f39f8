/*
 * Reads colors from the current theme and uses the primary text color to tint drawables, image
 * views and a TextView's compound drawables; it also tells whether the saved base theme is the
 * dark one.
 */
package com.elterio.hmmp.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.elterio.hmmp.R;

public class ThemeUtils {

    public static int getThemeColor(Context context, int id) {
        int[] attrs = new int[]{id};
        // Resolves the single attribute from the theme, giving black if it is unset or not a
        // color.
        return context.getTheme().obtainStyledAttributes(attrs).getColor(0, Color.BLACK);
    }

    public static void tintDrawable(Context context, @Nullable Drawable drawable) {
        if (drawable == null)
            return;
        // mutate gives this drawable its own state, so the filter does not tint other drawables
        // loaded from the same resource.
        drawable = drawable.mutate();
        // SRC_ATOP keeps the drawable's alpha shape and paints its visible pixels in the text
        // color.
        drawable.setColorFilter(getThemeColor(context, android.R.attr.textColorPrimary),
                PorterDuff.Mode.SRC_ATOP);
    }

    public static void tintImageView(Context context, @Nullable ImageView imageView) {
        if (imageView == null)
            return;
        imageView.setColorFilter(getThemeColor(context, android.R.attr.textColorPrimary),
                PorterDuff.Mode.SRC_ATOP);
    }

    public static void tintCompoundDrawables(Context context, TextView textView) {
        Drawable[] drawables = textView.getCompoundDrawables();
        // getCompoundDrawables returns four slots with null for empty sides, which tintDrawable's
        // null check skips.
        for (Drawable d : drawables)
            tintDrawable(context, d);
    }

    public static boolean isDarkTheme(Context context) {
        String dark = context.getResources().getString(R.string.dark);

        // The theme preference defaults to the dark value, so this returns true when nothing has
        // been saved.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_theme_base_key), dark).equals(dark);
    }
}
