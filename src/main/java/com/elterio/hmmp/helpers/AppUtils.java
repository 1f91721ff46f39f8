/*
 * Small stateless helpers: clamping a float, formatting a millisecond duration as minutes and
 * seconds, and checking a runtime permission.
 */
package com.elterio.hmmp.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.Locale;

public class AppUtils {
    /**
     * max is applied last, so if min is greater than max the result is max.
     */
    public static float clamp(float value, float min, float max) {
        return Math.min(max, Math.max(min, value));
    }

    /**
     * Takes milliseconds; for example, 185000 gives 3 minutes and 5 seconds, "3:05". Minutes are
     * not folded into hours, so 3725000 gives "62:05".
     */
    public static String formatDuration(long duration) {
        long minute = duration / 60000;
        long second = (duration % 60000) / 1000;

        return String.format(Locale.getDefault(), "%d:%02d", minute, second);
    }

    public static boolean hasPermission(Context context, String permissionName) {
        // Before Marshmallow, permissions are granted at install time, so there is nothing to
        // check at run time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        int readPermissionCheck = ContextCompat.checkSelfPermission(context, permissionName);
        return readPermissionCheck == PackageManager.PERMISSION_GRANTED;
    }
}
