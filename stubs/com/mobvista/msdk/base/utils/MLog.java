package com.mobvista.msdk.base.utils;

import android.util.Log;

/**
 * Stand-in for the Mobvista SDK's logger.
 */
public class MLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
