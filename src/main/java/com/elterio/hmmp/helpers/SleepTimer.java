/*
 * Schedules, cancels and queries a sleep timer that sends the stop action to PlaybackService
 * through AlarmManager after a delay. The timer state is mirrored in the given SharedPreferences
 * as a set flag and an expiration on the elapsed-realtime clock, which isSleepTimerActive reads.
 */
package com.elterio.hmmp.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;

import com.elterio.hmmp.PlaybackService;

public class SleepTimer {

    public static void cancelSleepTimer(Context context, SharedPreferences preferences) {
        Intent i = new Intent(context, PlaybackService.class);
        i.setAction("com.elterio.hmmp.ACTION_STOP");
        // Built with the same component, action and request code as in startSleepTimer, so it
        // matches the scheduled PendingIntent and cancel removes that alarm.
        PendingIntent service = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(service);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("com.elterio.hmmp.KEY_TIMER_SET", false);
        editor.apply();
    }

    public static void startSleepTimer(Context context, SharedPreferences preferences, int timeLeft) {
        Intent i = new Intent(context, PlaybackService.class);
        i.setAction("com.elterio.hmmp.ACTION_STOP");
        PendingIntent service = PendingIntent.getService(context, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // timeLeft is in seconds; for example, 1800 expires half an hour from now on the elapsed
        // clock, which counts from boot and keeps counting during sleep.
        long expiration = SystemClock.elapsedRealtime() + (timeLeft * 1000);

        // From Marshmallow on, setAndAllowWhileIdle lets the alarm fire during Doze;
        // ELAPSED_REALTIME does not wake the device, so a due alarm fires at the next wake.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            manager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME,
                    expiration, service);
        else
            manager.set(AlarmManager.ELAPSED_REALTIME,
                    expiration, service);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("com.elterio.hmmp.KEY_TIMER_SET", true);
        editor.putLong("com.elterio.hmmp.KEY_TIMER_EXPIRATION", expiration);
        editor.apply();
    }

    public static boolean isSleepTimerActive(SharedPreferences preferences) {
        boolean active = false;
        boolean timerSet = preferences.getBoolean("com.elterio.hmmp.KEY_TIMER_SET", false);

        if (timerSet) {
            long expiration = preferences.getLong("com.elterio.hmmp.KEY_TIMER_EXPIRATION", 0);
            long currentTime = SystemClock.elapsedRealtime();
            // Active only while the stored expiration lies in the future; after it passes, the
            // flag stays true but this returns false.
            active = currentTime - expiration < 0;
        }
        return active;
    }
}
