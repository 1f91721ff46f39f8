package com.mobvista.msdk.appwall.systembar;

import android.app.Activity;
import android.os.Build;

/**
 * Stand-in for the Mobvista SDK's system bar tinter: sets the activity window's status and
 * navigation bar colours (Android 5.0 and later).
 */
public class StatusBarTinter {

    private final Activity activity;
    private int statusBarColor;
    private int navigationBarColor;

    public StatusBarTinter(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarColor(int color) {
        statusBarColor = color;
    }

    public void applyStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            activity.getWindow().setStatusBarColor(statusBarColor);
    }

    public void setNavigationBarColor(int color) {
        navigationBarColor = color;
    }

    public void applyNavigationBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            activity.getWindow().setNavigationBarColor(navigationBarColor);
    }
}
