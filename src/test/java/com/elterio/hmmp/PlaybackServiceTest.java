/*
 * Tests PlaybackService under Robolectric on the seeded media. Each test starts from setUp, which
 * installs the seeded provider and player info, reads the songs in id order and creates the
 * service. Tests drive the service through playList, toggle and onStartCommand intents, then idle
 * the main looper until the foreground notification or the player state shows the expected result.
 * Notification checks use shadows: the notification posted under id 32, the saved intents of its
 * actions, and the bitmap its large icon was derived from. The sleep timer's alarm round trip and
 * the equalizer navigation are covered too.
 */
package com.elterio.hmmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.audiofx.AudioEffect;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.elterio.hmmp.artwork.ArtworkLoader;
import com.elterio.hmmp.helpers.ActivityNavigator;
import com.elterio.hmmp.helpers.SleepTimer;
import com.elterio.hmmp.models.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {

    private PlaybackService service;
    private ShadowService shadowService;
    private NotificationManager notifications;
    private List<Song> songs;

    @Before
    public void setUp() {
        // Install has to come first: songs() queries the provider it registers, and the player can
        // only open paths whose media info it registered.
        TestMedia.install();
        songs = TestMedia.songs();
        // create() runs only onCreate, so nothing is foreground or playing until a test starts a
        // song.
        service = Robolectric.buildService(PlaybackService.class).create().get();
        shadowService = shadowOf(service);
        notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification shown() {
        // Null until the service has posted under id 32, so callers check for null before reading
        // extras.
        return shadowOf(notifications).getNotification(32);
    }

    /** Plays the seed from position and waits for the foreground notification of that song. */
    private Notification play(int position) {
        // Positions index the id-ordered list from TestMedia.songs(), so play(2) is always the
        // third seeded song.
        service.playList(songs, position);
        final String title = songs.get(position).getTitle();
        // Matching the title as well as presence matters: a notification of the previous song may
        // still be showing, as after play(7) followed by NEXT.
        TestMedia.waitFor(() -> shown() != null
                && title.equals(shown().extras.getCharSequence(Notification.EXTRA_TITLE)));
        return shown();
    }

    /** The decoded bitmap a notification icon was scaled and copied from (legacy graphics). */
    private static Bitmap source(Bitmap bitmap) {
        // Each scaled or copied bitmap records the bitmap it came from, so walking the chain until
        // it is null ends at the decoded bitmap the service started with.
        while (shadowOf(bitmap).getCreatedFromBitmap() != null) {
            bitmap = shadowOf(bitmap).getCreatedFromBitmap();
        }
        return bitmap;
    }

    private static String action(Notification n, int i) {
        // The action's PendingIntent keeps the Intent it was built from, and its action string
        // tells which service command the button sends.
        return shadowOf(n.actions[i].actionIntent).getSavedIntent().getAction();
    }

    @Test
    public void playListShowsSongInForegroundNotification() {
        // "Lighthouse" of "Quiet Harbor", an album without art
        Notification n = play(2);

        assertTrue(service.isPlaying());
        assertEquals("Ada Vale", n.extras.getCharSequence(Notification.EXTRA_TEXT));
        // The icon is a scaled copy, so the test compares the description of its source with that
        // of the placeholder drawable rather than comparing the objects.
        Bitmap placeholder = ((BitmapDrawable) service.getResources()
                .getDrawable(R.drawable.ic_artist_big)).getBitmap();
        assertEquals(shadowOf(placeholder).getDescription(),
                shadowOf(source(n.getLargeIcon().getBitmap())).getDescription());
        // Three buttons in the order toggle, next, stop; the indices passed to action() depend on
        // that order.
        assertEquals(3, n.actions.length);
        assertEquals(PlaybackService.ACTION_TOGGLE, action(n, 0));
        assertEquals(PlaybackService.ACTION_NEXT, action(n, 1));
        assertEquals(PlaybackService.ACTION_STOP, action(n, 2));
        // Being the last foreground notification and not stopped shows that playing put the
        // service into the foreground with this notification.
        assertEquals(n, shadowService.getLastForegroundNotification());
        assertFalse(shadowService.isForegroundStopped());
    }

    @Test
    public void togglePausesOutOfForegroundAndResumes() {
        play(2);

        // The same path a tap on the notification's toggle button takes; flags 0 and start id 1
        // are arbitrary.
        service.onStartCommand(new Intent(PlaybackService.ACTION_TOGGLE), 0, 1);
        // Pausing leaves the foreground but keeps the notification, as the next two asserts check.
        TestMedia.waitFor(() -> shadowService.isForegroundStopped());
        assertFalse(service.isPlaying());
        assertNotNull(shown());
        assertFalse(shadowService.getNotificationShouldRemoved());

        service.toggle();
        TestMedia.waitFor(() -> !shadowService.isForegroundStopped());
        assertTrue(service.isPlaying());
    }

    @Test
    public void nextAndEndOfSongMoveThroughQueueWithAlbumArt() {
        // Position 7 is the last of the queue, so NEXT wraps around to position 0.
        play(7);

        // past the last song the queue starts again: "Aurora" of "Northern Lights", which has art
        service.onStartCommand(new Intent(PlaybackService.ACTION_NEXT), 0, 1);
        TestMedia.waitFor(() -> "Aurora".equals(shown().extras.getCharSequence(Notification.EXTRA_TITLE)));
        // The icon size the service requests, so getCached finds the entry under key 1 at exactly
        // this size.
        int w = (int) service.getResources().getDimension(android.R.dimen.notification_large_icon_width);
        int h = (int) service.getResources().getDimension(android.R.dimen.notification_large_icon_height);
        // install() emptied the art cache, so a hit here means the art was loaded during this
        // test.
        Bitmap art = ArtworkLoader.getInstance().getCached(1, w, h);
        assertNotNull(art);
        // assertSame proves the icon was derived from the cached bitmap object itself and not from
        // the placeholder.
        assertSame(art, source(shown().getLargeIcon().getBitmap()));

        // Advancing the clock by the song's length lets the player reach completion, which moves
        // on to the next queued song, position 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(songs.get(0).getDuration()));
        assertEquals("Polar Night", service.getSongTitle());
        assertTrue(service.isPlaying());
    }

    @Test
    public void songThatCannotBeOpenedIsNeitherPlayingNorStartedByToggle() {
        play(0);
        // The exception is registered for song 1's path before playList, so opening that song
        // fails while song 0 keeps its registered media info.
        ShadowMediaPlayer.addException(DataSource.toDataSource(songs.get(1).getPath()),
                new IOException("no such file"));
        service.playList(songs, 1);
        service.toggle();

        // The failed song still becomes the current title, yet toggle does not start it, and
        // duration and position both read 0.
        assertEquals("Polar Night", service.getSongTitle());
        assertFalse(service.isPlaying());
        assertEquals(0, service.getDuration());
        assertEquals(0, service.getPosition());
    }

    @Test
    public void stopEndsPlaybackAndRemovesNotification() {
        play(0);

        service.onStartCommand(new Intent(PlaybackService.ACTION_STOP), 0, 1);
        // The STOP command's work is posted, so the looper has to run before the service has
        // stopped itself and cancelled the notification.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(service.isPlaying());
        assertFalse(service.hasSong());
        assertNull(shown());
        assertTrue(shadowService.isStoppedBySelf());
    }

    @Test
    public void sleepTimerAlarmStopsPlayback() {
        play(0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE));

        // A 60 s timer, scheduled as ELAPSED_REALTIME (not a wakeup alarm) at 60000 ms past the
        // current elapsed time.
        SleepTimer.startSleepTimer(service, prefs, 60);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        // The Robolectric clock does not move between scheduling and this check, so the trigger
        // time is exactly 60000 ms ahead.
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.triggerAtTime);
        assertTrue(SleepTimer.isSleepTimerActive(prefs));

        // Moving the clock past the trigger time makes the timer count as inactive; the test then
        // hands the alarm's saved intent to the service itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(SleepTimer.isSleepTimerActive(prefs));
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(PlaybackService.class.getName(), fired.getComponent().getClassName());
        // The fired intent targets PlaybackService, and handling it stops playback and removes the
        // notification.
        service.onStartCommand(fired, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(service.isPlaying());
        assertNull(shown());
    }

    @Test
    public void cancellingSleepTimerRemovesAlarm() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE));

        SleepTimer.startSleepTimer(service, prefs, 60);
        // Cancelling has to drop the very alarm startSleepTimer scheduled, leaving the scheduled
        // list empty.
        SleepTimer.cancelSleepTimer(service, prefs);

        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(SleepTimer.isSleepTimerActive(prefs));
    }

    @Test
    public void equalizerOpensPanelForSession() {
        // openEqualizer starts the panel from an activity, so a set-up activity is needed to
        // record the started intent.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ActivityNavigator.openEqualizer(activity, service.getAudioSessionId());

        Intent panel = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, panel.getAction());
        // Default -1 makes a missing session extra fail, because the service's real session id is
        // compared.
        assertEquals(service.getAudioSessionId(), panel.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
    }

    @Test
    public void equalizerWithoutPanelAppShowsToast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With checkActivities on, starting an activity that nothing resolves throws, which sends
        // openEqualizer down its toast branch.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        ActivityNavigator.openEqualizer(activity, service.getAudioSessionId());

        assertEquals("Equalizer not found", ShadowToast.getTextOfLatestToast());
    }
}
