package com.elterio.hmmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.audiofx.AudioEffect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.elterio.hmmp.activities.SearchActivity;
import com.elterio.hmmp.activities.SettingsActivity;
import com.elterio.hmmp.crossfade.CrossfadeDrawable;
import com.elterio.hmmp.helpers.AppPreferences;
import com.elterio.hmmp.helpers.SleepTimer;
import com.elterio.hmmp.models.Song;
import com.elterio.hmmp.widgets.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private PlaybackService service;
    private List<Song> songs;

    /**
     * Robolectric binds no service by itself: this wires bindService(PlaybackService) to a
     * created service and returns that service.
     */
    public static PlaybackService bindPlaybackService() {
        Application app = RuntimeEnvironment.getApplication();
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlaybackService.class), service.onBind(null));
        return service;
    }

    @Before
    public void setUp() {
        TestMedia.install();
        service = bindPlaybackService();
        songs = TestMedia.songs();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        return activity;
    }

    @Test
    public void startsOnMainScreenWithTabsAndDrawerToggle() {
        MainActivity activity = start();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        String[] expected = {"TITLES", "ALBUMS", "ARTISTS", "GENRES", "PLAYLISTS"};
        assertEquals(expected.length, tabs.getTabCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], tabs.getTabAt(i).getText().toString());
        }
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getNavigationIcon() instanceof DrawerArrowDrawable);
    }

    @Test
    public void drawerSettingsOpensSettings() {
        MainActivity activity = start();
        activity.findViewById(R.id.nav_settings).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void drawerEqualizerOpensPanelForTheServiceSession() {
        MainActivity activity = start();
        activity.findViewById(R.id.nav_equalizer).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, next.getAction());
        assertEquals(service.getAudioSessionId(),
                next.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
    }

    @Test
    public void drawerSearchPlaysTheSongSearchReturns() {
        MainActivity activity = start();
        activity.findViewById(R.id.nav_search).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), request.intent.getComponent().getClassName());

        Intent result = new Intent().putExtra(SearchActivity.EXTRA_SONG_ID, 6L);
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, result);
        idle(0);
        assertEquals(6L, service.getCurrentSong().getId());
        assertTrue(service.isPlaying());
    }

    @Test
    public void drawerSleepTimerStartsThenCancels() {
        MainActivity activity = start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        activity.findViewById(R.id.nav_sleep_timer).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second choice is 30 minutes.
        dialog.getListView().performItemClick(null, 1, 1);
        assertTrue(SleepTimer.isSleepTimerActive(prefs));
        long left = prefs.getLong("com.elterio.hmmp.KEY_TIMER_EXPIRATION", 0)
                - android.os.SystemClock.elapsedRealtime();
        assertEquals(30 * 60 * 1000L, left);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        activity.findViewById(R.id.nav_sleep_timer).performClick();
        assertFalse(SleepTimer.isSleepTimerActive(prefs));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void backgroundAndGradientFollowTheSettingsWhenMarkedChanged() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ImageView background = (ImageView) activity.findViewById(R.id.main_background);
        View gradient = activity.findViewById(R.id.main_gradient);
        // R.drawable.bg is 32 px wide, the crop screen's image (the seeded art) 16 px.
        assertEquals(32, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, gradient.getVisibility());

        AppPreferences prefs = new AppPreferences(activity);
        prefs.setImagePath(new File("stubs/devicestub/art.png").getAbsolutePath());
        prefs.setUcropGradientChecked(true);
        controller.pause().resume();
        // Not marked changed: nothing reloads.
        assertEquals(View.GONE, gradient.getVisibility());

        prefs.setChanged(true);
        controller.pause().resume();
        assertEquals(16, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, gradient.getVisibility());
        assertFalse(prefs.isChanged());
    }

    @Test
    public void nowPlayingBarFollowsTheService() {
        MainActivity activity = start();
        View bar = activity.findViewById(R.id.now_playing_bar);
        assertEquals(View.GONE, bar.getVisibility());

        activity.playListAt(songs, 0);
        TextSwitcher t0 = (TextSwitcher) activity.findViewById(R.id.now_playing_text);
        for (int k = 0; k < 6; k++) { for (int i = 0; i < t0.getChildCount(); i++) System.out.println("DBG" + k + " child " + i + " " + ((TextView) t0.getChildAt(i)).getText() + " cur=" + (t0.getCurrentView() == t0.getChildAt(i))); idle(200);}
        idle(1000);
        assertEquals(View.VISIBLE, bar.getVisibility());
        TextSwitcher text = (TextSwitcher) activity.findViewById(R.id.now_playing_text);
        for (int i = 0; i < text.getChildCount(); i++) System.out.println("DBG child " + i + " " + ((TextView) text.getChildAt(i)).getText() + " cur=" + (text.getCurrentView() == text.getChildAt(i)));
        assertEquals("Aurora", ((TextView) text.getCurrentView()).getText().toString());
        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.now_playing_progress);
        assertEquals(201000, progress.getMax());
        assertEquals(service.getPosition(), progress.getProgress());
        final ImageView art = (ImageView) activity.findViewById(R.id.now_playing_art);
        TestMedia.waitFor(() -> {
            idle(500);
            return art.getDrawable() instanceof CrossfadeDrawable;
        });

        activity.findViewById(R.id.now_playing_toggle).performClick();
        assertFalse(service.isPlaying());
        ImageView toggle = (ImageView) activity.findViewById(R.id.now_playing_toggle);
        assertEquals(activity.getResources().getDrawable(R.drawable.ic_play_small).getConstantState(),
                toggle.getDrawable().getConstantState());
    }

    @Test
    public void playListBeforeTheServiceConnectsWaitsForIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        activity.playListAt(songs, 2);
        assertNull(service.getCurrentSong());
        idle(0);
        assertEquals(songs.get(2).getId(), service.getCurrentSong().getId());
    }
}
