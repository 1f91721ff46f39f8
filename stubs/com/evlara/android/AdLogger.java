package com.evlara.android;

import android.util.Log;

/**
 * Stand-in for the evlara ad SDK's logger: writes to the Android log under the tag "AdSdk".
 */
public class AdLogger {

    private static final String TAG = "AdSdk";

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    /** Logs String.format(format, args); arguments the format does not use are left out. */
    public static void error(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }
}
