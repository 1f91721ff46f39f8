package com.elterio.hmmp.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elterio.hmmp.MainActivity;
import com.elterio.hmmp.PlaybackService;
import com.elterio.hmmp.R;
import com.elterio.hmmp.TestMedia;
import com.elterio.hmmp.activities.MusicPicker;
import com.elterio.hmmp.helpers.FavoritesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The playlists tab, the playlist screen, the music picker and favorites, on the seeded media
 * (on a tall screen so every row is laid out; playlists Evening: Neon Avenue, Lighthouse, Mile Marker; Workout: Aurora, Subway Blues).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PlaylistsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private PlaybackService service;

    @Before
    public void setUp() {
        TestMedia.install();
        service = TestMedia.bindPlaybackService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void listsPlaylistsAndFavorites() {
        waitForTexts(tab(), android.R.id.text1, "Favorites|Evening|Workout");
        waitForTexts(open(0), R.id.title, "");
        activity.onBackPressed();
        waitForTexts(open(2), R.id.title, "Aurora|Subway Blues");
    }

    @Test
    public void createsPlaylistRefusingEmptyAndSameNames() {
        RecyclerView tab = tab();
        waitForTexts(tab, android.R.id.text1, "Favorites|Evening|Workout");
        create(tab, "");
        assertEquals(activity.getString(R.string.message_create_playlist_error_no_name),
                ShadowToast.getTextOfLatestToast());
        create(tab, "workout");
        assertEquals(activity.getString(R.string.playlist_with_same_name),
                ShadowToast.getTextOfLatestToast());
        create(tab, "Road Trip");
        waitForTexts(tab, android.R.id.text1, "Favorites|Evening|Road Trip|Workout");
    }

    @Test
    public void playlistAddDeleteReorderPlay() {
        tab();
        RecyclerView list = open(1);
        waitForTexts(list, R.id.title, "Neon Avenue|Lighthouse|Mile Marker");
        addThroughPicker(0, 7);
        waitForTexts(list, R.id.title, "Neon Avenue|Lighthouse|Mile Marker|Aurora|Tide");
        row(list, 0).findViewById(R.id.delete_button).performClick();
        waitForTexts(list, R.id.title, "Lighthouse|Mile Marker|Aurora|Tide");
        drag(list, 0, 1);
        waitForTexts(list, R.id.title, "Mile Marker|Lighthouse|Aurora|Tide");
        ((PlaylistFragment) shown()).reload();
        waitForTexts(list, R.id.title, "Mile Marker|Lighthouse|Aurora|Tide");

        row(list, 1).findViewById(R.id.song_info).performClick();
        TestMedia.waitFor(() -> service.getCurrentSong() != null);
        assertEquals("Lighthouse", service.getCurrentSong().getTitle());
        assertEquals(4, service.getQueue().size());
    }

    @Test
    public void favoritesAddRemoveReloadOnResume() {
        tab();
        RecyclerView list = open(0);
        addThroughPicker(1, 5);
        waitForTexts(list, R.id.title, "Dust and Gold|Polar Night");
        row(list, 0).findViewById(R.id.delete_button).performClick();
        waitForTexts(list, R.id.title, "Polar Night");
        // Another screen adds a favourite while this one is paused.
        controller.pause();
        FavoritesUtil.addToFavorites(activity, 5);
        controller.resume();
        waitForTexts(list, R.id.title, "Neon Avenue|Polar Night");
    }

    @Test
    public void pickerBackReturnsCanceled() {
        MusicPicker picker = Robolectric.buildActivity(MusicPicker.class).setup().get();
        picker.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    /** Adds and removes racing on several threads must not lose each other's ids. */
    @Test
    public void favoritesKeepConcurrentAdds() throws Exception {
        List<Thread> threads = new ArrayList<>();
        for (int i = 1; i <= 8; i++) {
            final long id = i;
            threads.add(new Thread(() -> FavoritesUtil.addToFavorites(activity, id)));
        }
        for (Thread t : threads) {
            t.start();
        }
        for (Thread t : threads) {
            t.join();
        }
        FavoritesUtil.removeFromFavorites(activity, 8);
        List<String> ids = new ArrayList<>(FavoritesUtil.getIds(activity));
        Collections.sort(ids);
        assertEquals("[1, 2, 3, 4, 5, 6, 7]", ids.toString());
    }

    /** The playlists tab of the main screen's pager, once shown. */
    private RecyclerView tab() {
        final Fragment main = activity.getSupportFragmentManager().findFragmentByTag("main");
        ((ViewPager) main.getView().findViewById(R.id.pager)).setCurrentItem(4, false);
        final View[] view = new View[1];
        TestMedia.waitFor(() -> {
            for (Fragment f : main.getChildFragmentManager().getFragments()) {
                if (f instanceof PlaylistsFragment && f.getView() != null) {
                    view[0] = f.getView();
                }
            }
            return view[0] != null;
        });
        return (RecyclerView) view[0].findViewById(R.id.list_view);
    }

    /** Taps a row of the tab and returns the list of the playlist screen it opens. */
    private RecyclerView open(int position) {
        RecyclerView tab = tab();
        TestMedia.waitFor(() -> tab.findViewHolderForAdapterPosition(position) != null);
        row(tab, position).performClick();
        TestMedia.waitFor(() -> shown() instanceof PlaylistFragment && shown().getView() != null);
        return (RecyclerView) shown().getView().findViewById(R.id.list_view);
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void create(RecyclerView tab, String name) {
        ((View) tab.getParent()).findViewById(R.id.new_playlist).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.playlist_name)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the picker from the playlist screen's menu, ticks the rows (songs by title), taps
     * Done and hands the result back to the main screen as the system would.
     */
    private void addThroughPicker(int... rows) {
        ShadowActivity main = shadowOf(activity);
        main.clickMenuItem(R.id.action_add_item);
        Intent request = main.getNextStartedActivityForResult().intent;
        assertEquals(MusicPicker.class.getName(), request.getComponent().getClassName());
        MusicPicker picker = Robolectric.buildActivity(MusicPicker.class, request).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.picker_list);
        TestMedia.waitFor(() -> list.getCount() == 8);
        for (int row : rows) {
            list.setItemChecked(row, true);
        }
        picker.findViewById(R.id.picker_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        main.receiveResult(request, Activity.RESULT_OK, result);
    }

    /** Drags a row by its handle onto the row at another position and lets go. */
    private static void drag(RecyclerView list, int from, int to) {
        row(list, from).findViewById(R.id.reorder_button).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        View target = row(list, to);
        float y = (target.getTop() + target.getBottom()) / 2f;
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, y));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, y));
        // The rows settle into their new places before the finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, y));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static MotionEvent touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 10, y, 0);
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits until the rows, in adapter order, show these texts joined by "|". */
    private static void waitForTexts(RecyclerView list, int textId, String expected) {
        TestMedia.waitFor(() -> {
            StringBuilder texts = new StringBuilder();
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                if (holder == null) {
                    return false;
                }
                texts.append(i == 0 ? "" : "|")
                        .append(((TextView) holder.itemView.findViewById(textId)).getText());
            }
            return texts.toString().equals(expected);
        });
    }
}
