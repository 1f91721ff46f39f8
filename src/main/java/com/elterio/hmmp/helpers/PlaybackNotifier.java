/*
 * Builds and shows the playback notification for PlaybackService, or removes it.
 * updateNotification is the entry point: with a song loaded and off false, it builds a
 * notification with play/pause, next and stop actions that send intents back to the service, a tap
 * that reopens MainActivity, and album art; otherwise it cancels. Art is taken from
 * ArtworkLoader's cache or loaded asynchronously, and showNotificationWithArt posts the result.
 * While playing, the service is put in the foreground with the notification; when paused it leaves
 * the foreground but keeps the notification, tracked by a static flag shared across calls.
 */
package com.elterio.hmmp.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.elterio.hmmp.MainActivity;
import com.elterio.hmmp.PlaybackService;
import com.elterio.hmmp.R;
import com.elterio.hmmp.artwork.ArtworkLoader;
import com.elterio.hmmp.artwork.ArtworkTask;

public class PlaybackNotifier {

    private static final String TAG = PlaybackNotifier.class.getCanonicalName();
    /**
     * The same ID is used for startForeground, notify and cancel, so each call replaces the single
     * playback notification.
     */
    private static int NOTIFICATION_ID = 32;
    /**
     * Whether the last posted notification put the service in the foreground; it lets a paused
     * update call stopForeground only after a playing one.
     */
    private static boolean isForeground = false;

    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Pre-Honeycomb path: only the title, the artist and the tap intent, with no actions or art,
     * and it always calls startForeground, whether playing or paused.
     */
    private static void showBasicNotification(PlaybackService service) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(service);
        Intent i = new Intent(service, MainActivity.class);
        // CLEAR_TOP closes any activities above an existing MainActivity in the task, so it comes
        // to the front instead of being stacked again.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        builder
                .setContentIntent(PendingIntent
                        .getActivity(service, 0, i, PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(true)
                .setContentTitle(service.getSongTitle())
                .setContentText(service.getArtistName());
        builder.setSmallIcon(R.drawable.ic_stat_note);
        service.startForeground(NOTIFICATION_ID, builder.build());
    }

    public static void updateNotification(final PlaybackService service, boolean off) {
        // Any other case, no song or off set to true, falls through to cancelNotification at the
        // end.
        if (service.hasSong() && !off) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                showBasicNotification(service);
                return;
            }
            Log.d(TAG, "p " + service.hasSong() + " " + service.getQueue().size());

            // The three service intents share request code 0 but differ in action, so they stay
            // distinct PendingIntents and each button sends its own action.
            PendingIntent piToggle = PendingIntent.getService(service, 0,
                    (new Intent(service, PlaybackService.class))
                            .setAction("com.elterio.hmmp.ACTION_TOGGLE"), 0);
            PendingIntent piNext =
                    PendingIntent.getService(service, 0,
                            (new Intent(service, PlaybackService.class)).setAction("com.elterio.hmmp.ACTION_NEXT"), 0);
            PendingIntent piClose = PendingIntent.getService(service, 0,
                    (new Intent(service, PlaybackService.class)).setAction("com.elterio.hmmp.ACTION_STOP"), 0);

            int playResId;
            // The first action shows pause while playing and play while paused; either way it
            // sends the toggle action.
            if (service.isPlaying()) {
                playResId = R.drawable.ic_pause;
            } else {
                playResId = R.drawable.ic_play_small;
            }

            final NotificationCompat.Builder
                    builder = new NotificationCompat.Builder(service);
            builder.setContentTitle(service.getSongTitle())
                    .setContentText(service.getArtistName());
            builder
                    .addAction(playResId, "", piToggle)
                    .addAction(R.drawable.ic_next_small, "", piNext)
                    .addAction(R.drawable.ic_delete_white, "", piClose);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // VISIBILITY_PUBLIC shows the full content on the lock screen; MediaStyle ties the
                // notification to the media session and keeps all three actions, indices 0 to 2,
                // in the collapsed view.
                builder.setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setStyle(new NotificationCompat.MediaStyle()
                                .setMediaSession(service.getMediaSession().getSessionToken())
                                .setShowActionsInCompactView(0, 1, 2));
            }
            Intent i = new Intent(service, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            builder.setContentIntent(PendingIntent.getActivity(service, 0, i, PendingIntent.FLAG_UPDATE_CURRENT));

            builder.setShowWhen(false);

            builder.setSmallIcon(R.drawable.ic_stat_note);

            builder.setColor(ContextCompat.getColor(service, R.color.remote_view_bg));

            Resources res = service.getResources();
            // Art is requested at the system's large-icon size, and the same width and height go
            // to both the cache lookup and the async load.
            int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
            int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);

            Bitmap art = ArtworkLoader.getInstance().getCached(service.getAlbumId(), width, height);
            if (art != null) {
                showNotificationWithArt(art, service, builder);
            } else {
                // Not cached yet: load asynchronously and show the notification when ready
                final long albumId = service.getAlbumId();
                ArtworkLoader.getInstance().load(albumId, width, height, new ArtworkTask.ArtworkCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        // The bitmap may be null; showNotificationWithArt then uses the default
                        // artwork. The builder captured above is reused, unless playback stopped
                        // or moved to another album while the art loaded.
                        if (service.hasSong() && service.getAlbumId() == albumId)
                            showNotificationWithArt(bitmap, service, builder);
                    }
                });
            }
        } else
            cancelNotification(service);
    }

    private static void showNotificationWithArt(Bitmap art, PlaybackService service,
                                                NotificationCompat.Builder builder) {
        // Null art, from a load that found nothing, falls back to the bundled drawable; the cast
        // requires that resource to be a bitmap.
        if (art == null) {
            Drawable d = service.getResources().getDrawable(R.drawable.ic_artist_big);
            art = ((BitmapDrawable) d).getBitmap();
        }
        builder.setLargeIcon(art);
        Notification notification = builder.build();
        // Playing: startForeground posts the notification and keeps the service in the foreground.
        // Paused: stopForeground(false) drops foreground status but leaves the notification, and
        // notify then updates it in place with the play icon.
        boolean fore = service.isPlaying();
        if (fore)
            service.startForeground(NOTIFICATION_ID, notification);
        else {
            if (isForeground) {
                service.stopForeground(false);
            }
            NotificationManager notificationManager = (NotificationManager)
                    service.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
        // Recorded after posting, so the next call knows whether a stopForeground is due.
        isForeground = fore;
    }
}
