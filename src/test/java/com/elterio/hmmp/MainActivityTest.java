/*
 * Drives MainActivity under Robolectric through its tabs, drawer actions, now-playing bar,
 * settings reload, storage permission flow, fragment recreation and early playback requests. setUp
 * installs the media library and binds PlaybackService before every test, so each activity built
 * afterwards connects to that same service and the tests can read its state directly. Main-looper
 * time only moves when idle advances it, so the tests idle after each action that posts work, and
 * use TestMedia.waitFor for results computed on loader threads.
 */
package com.elterio.hmmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.audiofx.AudioEffect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.elterio.hmmp.activities.SearchActivity;
import com.elterio.hmmp.activities.SettingsActivity;
import com.elterio.hmmp.crossfade.CrossfadeDrawable;
import com.elterio.hmmp.fragments.GenreSongsFragment;
import com.elterio.hmmp.fragments.MainFragment;
import com.elterio.hmmp.helpers.AppPreferences;
import com.elterio.hmmp.helpers.DrawerToggleListener;
import com.elterio.hmmp.helpers.SleepTimer;
import com.elterio.hmmp.view.NavBgView;
import com.elterio.hmmp.view.PushTextView;
import com.elterio.hmmp.widgets.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The service the activity binds to. Assertions read its current song, playing state, position
     * and session id.
     */
    private PlaybackService service;

    @Before
    public void setUp() {
        TestMedia.install();
        // The service is bound before any activity exists, so the activity's connection finds it.
        service = TestMedia.bindPlaybackService();
    }

    private static void idle(long ms) {
        // This advances the paused main looper by ms and runs every task due by then. idle(0) runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private MainActivity start() {
        // setup runs create, start, resume and the first layout in one step.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        return activity;
    }

    @Test
    public void startsOnMainScreenWithTabsAndDrawerToggle() {
        MainActivity activity = start();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(tabs.getTabAt(i).getText()).append(' ');
        }
        // Each title is followed by a space, hence the trailing space. The order of the tabs is
        // part of what is checked.
        assertEquals("TITLES ALBUMS ARTISTS GENRES PLAYLISTS ", titles.toString());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The navigation icon is a drawer arrow, meaning the toggle is installed rather than an up
        // button.
        assertTrue(toolbar.getNavigationIcon() instanceof DrawerArrowDrawable);
    }

    /**
     * Without a list of edges the toggle opens the drawers there are; the header draws at any
     * size.
     */
    @Test
    public void drawerToggleWithoutEdgesAndShortHeader() {
        MainActivity activity = start();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // This replaces the activity's listener with a toggle built with null as its last
        // argument, the case being tested.
        activity.getDrawerLayout().setDrawerListener(
                new DrawerToggleListener(activity, activity.getDrawerLayout(), toolbar, null));
        // The navigation button is an ImageButton child of the toolbar. Clicking every such child
        // is meant to reach it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The drawer slides as the window draws.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        // That is 50 steps of 20 ms, about one second of looper time, with a draw each step so the
        // slide animation can advance.
        for (int i = 0; i < 50; i++) {
            idle(20);
            activity.getWindow().getDecorView().draw(canvas);
        }
        // The drawer at the start edge is open once the animation ends.
        assertTrue(activity.getDrawerLayout().isDrawerOpen(GravityCompat.START));

        NavBgView header = new NavBgView(activity);
        header.layout(0, 0, 200, 120);
        // No assertion follows. The check passes as long as drawing at 200 by 120 does not throw.
        header.draw(new Canvas(Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void drawerSettingsAndEqualizerOpenTheirScreens() {
        MainActivity activity = start();
        activity.findViewById(R.id.nav_settings).performClick();
        // getNextStartedActivity takes intents in the order they were started, so the second call
        // below sees the equalizer intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        activity.findViewById(R.id.nav_equalizer).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, next.getAction());
        // The default of -1 makes a missing extra fail, since a real session id differs from it.
        assertEquals(service.getAudioSessionId(),
                next.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
    }

    @Test
    public void drawerSearchPlaysTheSongPickedInSearch() {
        MainActivity activity = start();
        activity.findViewById(R.id.nav_search).performClick();
        // Search is started for a result. The same intent is reused below to build SearchActivity
        // and to hand its result back.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        SearchActivity search =
                Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
        ((EditText) search.findViewById(R.id.search_field)).setText("subway");
        final ListView list = (ListView) search.findViewById(R.id.search_results);
        TestMedia.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // Picking a result finishes the search screen with its result set.
        assertTrue(search.isFinishing());

        // Robolectric does not route results between separately built activities, so the search's
        // code and data are delivered by hand.
        shadowOf(activity).receiveResult(request.intent, shadowOf(search).getResultCode(),
                shadowOf(search).getResultIntent());
        // This runs the playback request the result handler posted.
        idle(0);
        assertEquals("Subway Blues", service.getCurrentSong().getTitle());
        assertTrue(service.isPlaying());
    }

    @Test
    public void drawerSleepTimerStartsThenCancels() {
        MainActivity activity = start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);

        activity.findViewById(R.id.nav_sleep_timer).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second choice is 30 minutes.
        dialog.getListView().performItemClick(null, 1, 1);
        assertTrue(SleepTimer.isSleepTimerActive(prefs));
        // The expiry is read straight from the preferences as elapsedRealtime plus the duration.
        // No looper time passes between arming and reading, so the difference is exactly 30 × 60 ×
        // 1000 = 1,800,000 ms.
        long left = prefs.getLong("com.elterio.hmmp.KEY_TIMER_EXPIRATION", 0)
                - android.os.SystemClock.elapsedRealtime();
        assertEquals(30 * 60 * 1000L, left);
        // Arming the timer schedules exactly one alarm.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // A click while the timer is active cancels it without a choice dialog. The alarm is
        // removed as well as the preference.
        activity.findViewById(R.id.nav_sleep_timer).performClick();
        assertFalse(SleepTimer.isSleepTimerActive(prefs));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void backgroundAndGradientFollowTheSettingsWhenMarkedChanged() {
        // The controller is kept so the test can drive pause and resume on the same activity.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ImageView background = (ImageView) activity.findViewById(R.id.main_background);
        View gradient = activity.findViewById(R.id.main_gradient);
        // R.drawable.bg is 32 px wide, the crop screen's image (the seeded art) 16 px.
        assertEquals(32, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
        // With the default settings, the gradient starts hidden.
        assertEquals(View.GONE, gradient.getVisibility());

        AppPreferences prefs = new AppPreferences(activity);
        // The path is resolved from the working directory, so the file has to exist there.
        prefs.setImagePath(new File("stubs/devicestub/art.png").getAbsolutePath());
        prefs.setUcropGradientChecked(true);
        // The settings have changed but the changed flag has not been set, so resume must not
        // reload.
        controller.pause().resume();
        // Not marked changed: nothing reloads.
        assertEquals(View.GONE, gradient.getVisibility());

        // Setting the flag makes the next resume reload the background and gradient.
        prefs.setChanged(true);
        controller.pause().resume();
        // The 16 px width shows that the chosen image replaced the 32 px default.
        assertEquals(16, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, gradient.getVisibility());
        // The reload clears the flag, so later resumes do not reload again.
        assertFalse(prefs.isChanged());
    }

    @Test
    public void nowPlayingBarFollowsTheService() {
        MainActivity activity = start();
        View bar = activity.findViewById(R.id.now_playing_bar);
        // This plays the whole song list from index 0, whose title is "Aurora".
        activity.playListAt(TestMedia.songs(), 0);
        // One second of looper time lets the bar appear, its text switch and its progress advance.
        idle(1000);
        assertEquals(View.VISIBLE, bar.getVisibility());
        TextSwitcher text = (TextSwitcher) activity.findViewById(R.id.now_playing_text);
        // Either child: Robolectric's ViewAnimator shadow keeps its own displayed index.
        assertTrue("Aurora".contentEquals(((TextView) text.getChildAt(0)).getText())
                || "Aurora".contentEquals(((TextView) text.getChildAt(1)).getText()));
        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.now_playing_progress);
        // The expected maximum for the first song is 201000.
        assertEquals(201000, progress.getMax());
        // After 1000 ms, progress is above 500 but never ahead of the service's own position,
        // since it is sampled from that position.
        assertTrue(progress.getProgress() > 500 && progress.getProgress() <= service.getPosition());
        final ImageView art = (ImageView) activity.findViewById(R.id.now_playing_art);
        // Each check advances 500 ms, which gives the art loader time to finish and the crossfade
        // to be installed.
        TestMedia.waitFor(() -> {
            idle(500);
            return art.getDrawable() instanceof CrossfadeDrawable;
        });

        // The bar's toggle pauses the service directly. The icon then switches to play.
        activity.findViewById(R.id.now_playing_toggle).performClick();
        assertFalse(service.isPlaying());
        ImageView toggle = (ImageView) activity.findViewById(R.id.now_playing_toggle);
        // Drawable instances differ between calls, so the test compares their constant states,
        // which are shared for the same resource.
        assertEquals(activity.getResources().getDrawable(R.drawable.ic_play_small).getConstantState(),
                toggle.getDrawable().getConstantState());
    }

    /** The bar's text rotation and art crossfade take a reused, an empty or no input. */
    @Test
    public void nowPlayingViewsTakeReusedAndEmptyInput() {
        MainActivity activity = start();
        PushTextView text = (PushTextView) activity.findViewById(R.id.now_playing_text);
        ArrayList<String> texts = new ArrayList<>(Arrays.asList("Aurora", "Ada Vale"));
        // The same list instance is passed twice to check that the view tolerates being given a
        // list it already holds.
        text.setTextList(texts);
        text.setTextList(texts);
        idle(600);
        // The caller's list still has two entries, so the view does not consume or extend the list
        // it was given.
        assertEquals(2, texts.size());
        // An empty list must not fail when the rotation timer fires.
        text.setTextList(new ArrayList<String>());
        idle(600);

        CrossfadeDrawable fade = new CrossfadeDrawable(null, null);
        Canvas canvas = new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Drawing with null layers, both before and after the transition starts, must not throw.
        // There is no assertion beyond that.
        fade.draw(canvas);
        fade.startTransition();
        fade.draw(canvas);
    }

    @Test
    public void grantingStorageReloadsTheTabs() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is denied before the activity starts, so the first loads all go through
        // the no-permission path.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The loaders run on their own threads; what they throw ends there.
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught errors from any thread are collected instead of printed, so a loader crash
        // fails the check below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        MainActivity activity;
        try {
            activity = start();
            assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                    shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            // Passing false reads the counts without waiting for rows, so each of the five tabs is
            // expected to show 0.
            assertEquals("0 0 0 0 0", tabCounts(activity, false));
        } finally {
            // The previous handler is restored in finally, so a failed assertion does not leave
            // the collector installed for later tests.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // Comparing the string form makes a failure print the collected exceptions.
        assertEquals("[]", thrown.toString());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric does not call the permission callback itself, so the grant is reported by
        // hand. This should make the activity reload every tab.
        activity.onRequestPermissionsResult(MainActivity.REQUEST_STORAGE,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // 8 songs, 4 albums, 3 artists, 3 genres, Favorites and 2 playlists.
        assertEquals("8 4 3 3 3", tabCounts(activity, true));
    }

    /** Shows each tab in turn and gives the row counts of their lists, waiting for rows. */
    private static String tabCounts(MainActivity activity, boolean filled) {
        // Each tab's page is reached by paging the ViewPager, because pages are only created when
        // they are near the current item.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        MainFragment.MainPagerAdapter tabs = (MainFragment.MainPagerAdapter) pager.getAdapter();
        StringBuilder counts = new StringBuilder();
        for (int i = 0; i < tabs.getCount(); i++) {
            // Passing false jumps straight to the page with no smooth scroll, so idle(100) is
            // enough for it to attach.
            pager.setCurrentItem(i, false);
            idle(100);
            final View page = tabs.getFragmentAt(i).getView();
            // When filled is false the condition is already true, so nothing waits. When it is
            // true, the wait lasts until the page's list has items.
            TestMedia.waitFor(() -> !filled || list(page).getAdapter().getItemCount() > 0);
            // Counts are joined with single spaces and no leading space, for example "8 4 3 3 3".
            counts.append(i == 0 ? "" : " ").append(list(page).getAdapter().getItemCount());
        }
        return counts.toString();
    }

    private static RecyclerView list(View page) {
        // Every tab page is expected to use R.id.list_view for its RecyclerView.
        return (RecyclerView) page.findViewById(R.id.list_view);
    }

    @Test
    public void detailScreenShowsTheAdAreaAcrossRecreationAndUpReturns() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        // The genre detail fragment is shown as a detail screen, which is what makes the ad area
        // visible.
        controller.get().showFragment(new GenreSongsFragment());
        idle(0);
        // Restored detail fragments reach the layout from onAttach, inside super.onCreate.
        controller.recreate();
        // This runs the work posted while the rebuilt activity and its restored fragments start
        // up.
        idle(0);
        MainActivity activity = controller.get();
        // The ad area is visible again after recreation because the restored fragment reached the
        // new layout.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_container).getVisibility());

        // The home item acts as Up. Returning true shows the activity handled it.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        idle(0);
        // Going back to the main screen hides the ad area again and empties the back stack.
        assertEquals(View.GONE, activity.findViewById(R.id.ad_container).getVisibility());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void playListBeforeTheServiceConnectsWaitsForIt() {
        // Only create runs, and the looper has not run, so the service connection has not yet been
        // delivered when playback is requested.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        // Index 2 of the song list is "Lighthouse".
        activity.playListAt(TestMedia.songs(), 2);
        // The service is not playing anything yet. The request is held until the connection
        // arrives.
        assertNull(service.getCurrentSong());
        // Running the looper delivers the connection, and the held request then plays.
        idle(0);
        assertEquals("Lighthouse", service.getCurrentSong().getTitle());
    }
}
