/*
 * Drives the main screen under Robolectric to test playlists and favorites. Each test seeds the
 * media, binds the PlaybackService and sets up MainActivity, then moves the pager to the playlists
 * tab, opens a playlist by tapping its row and acts on the rows with synthetic touches. The
 * helpers all read the shared activity field, and they let pending work finish either by idling
 * the main looper or by polling with TestMedia.waitFor, because lists load, dialogs open and rows
 * animate later than the call that starts them. The picker is built as its own activity, and its
 * result is handed back through the shadow of MainActivity.
 */
package com.elterio.hmmp.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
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
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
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
    /**
     * Kept so tests can pause, resume and recreate the activity; after a recreate the activity
     * field must be read again from it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Read after a tap to check which song plays and how long the queue is.
     */
    private PlaybackService service;

    @Before
    public void setUp() {
        // Runs first, so the service and the activity built below load the seeded songs and
        // playlists.
        TestMedia.install();
        service = TestMedia.bindPlaybackService();
        // setup() takes the activity through create, start and resume, so its fragments exist when
        // the test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void listsPlaylistsAndFavorites() {
        waitForTexts(tab(), android.R.id.text1, "Favorites|Evening|Workout");
        RecyclerView favorites = open(0);
        // With no rows the loop in waitForTexts never runs and builds "", so this waits for an
        // empty favorites list.
        waitForTexts(favorites, R.id.title, "");
        // The thumb of the empty list's scroller can be grabbed and moved.
        View scroller = ((View) favorites.getParent()).findViewById(R.id.fastscroller);
        // The touch lands one pixel inside the right edge at the top, where the thumb sits;
        // nothing is asserted, so the test only needs these events to be handled without throwing.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE}) {
            scroller.dispatchTouchEvent(
                    MotionEvent.obtain(0, 0, action, scroller.getWidth() - 1, 1, 0));
        }
        // Back closes the playlist screen, so open can tap the tab's Workout row next.
        activity.onBackPressed();
        waitForTexts(open(2), R.id.title, "Aurora|Subway Blues");
    }

    @Test
    public void createsPlaylistRefusingEmptyAndSameNames() {
        RecyclerView tab = tab();
        waitForTexts(tab, android.R.id.text1, "Favorites|Evening|Workout");
        create(tab, "");
        // An empty name is refused with a toast and adds no row.
        assertEquals(activity.getString(R.string.message_create_playlist_error_no_name),
                ShadowToast.getTextOfLatestToast());
        // The lower-case "workout" is refused against the existing "Workout", so the name check
        // ignores case.
        create(tab, "workout");
        assertEquals(activity.getString(R.string.playlist_with_same_name),
                ShadowToast.getTextOfLatestToast());
        create(tab, "Road Trip");
        // The new row lands between Evening and Workout, after Favorites, so playlists are listed
        // by name.
        waitForTexts(tab, android.R.id.text1, "Favorites|Evening|Road Trip|Workout");
    }

    @Test
    public void playlistAddDeleteReorderPlay() {
        tab();
        RecyclerView list = open(1);
        waitForTexts(list, R.id.title, "Neon Avenue|Lighthouse|Mile Marker");
        View delete = row(list, 0).findViewById(R.id.delete_button);
        delete.performClick();
        // A second quick tap, while the row leaves, removes nothing more.
        delete.performClick();
        waitForTexts(list, R.id.title, "Lighthouse|Mile Marker");
        // Picker rows 0 and 7 are Aurora and Tide; they are appended in that order after the
        // remaining songs.
        addThroughPicker(0, 7);
        waitForTexts(list, R.id.title, "Lighthouse|Mile Marker|Aurora|Tide");
        // Row 2 (Aurora) is dragged to the centre of row 1 (Mile Marker), so the two swap places.
        drag(list, 2, centre(list, 1));
        waitForTexts(list, R.id.title, "Lighthouse|Aurora|Mile Marker|Tide");

        // A tap on a handle moves nothing and leaves the rows tappable. While it is held, the
        // row's floating copy is drawn over the other rows.
        float x = centreX(row(list, 0), R.id.reorder_button);
        touch(list, MotionEvent.ACTION_DOWN, x, centre(list, 0));
        // The floating copy is recognised by being a bitmap exactly as wide as a row and drawn
        // last.
        assertEquals("copy", lastDrawn(list, row(list, 0).getWidth()));
        touch(list, MotionEvent.ACTION_UP, x, centre(list, 0));
        // Lets any settling after the release finish before the next tap is judged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(list, R.id.song_info, 1);
        TestMedia.waitFor(() -> service.getCurrentSong() != null);
        assertEquals("Aurora", service.getCurrentSong().getTitle());
        // Tapping one row queues all four songs of the playlist and starts the tapped one.
        assertEquals(4, service.getQueue().size());

        // Dropped below the rows, the row stays where the drag last put it.
        drag(list, 0, centre(list, 3), list.getHeight() - 1);
        // Passing the centre of row 3 moves Lighthouse to the last place; the further move to the
        // list's bottom edge moves it no more.
        waitForTexts(list, R.id.title, "Aurora|Mile Marker|Tide|Lighthouse");
        tap(list, R.id.song_info, 1);
        // Row 1 now holds Mile Marker, so the tap follows the new order.
        assertEquals("Mile Marker", service.getCurrentSong().getTitle());

        activity.onBackPressed();
        // Reopening the playlist shows the same order, so the moves were saved, not only shown.
        waitForTexts(open(1), R.id.title, "Aurora|Mile Marker|Tide|Lighthouse");
    }

    /** Rotated while the picked songs are added, the songs are added all the same. */
    @Test
    public void rotationWhileAddingKeepsTheSongs() {
        tab();
        waitForTexts(open(2), R.id.title, "Aurora|Subway Blues");
        // AsyncTask work is held on this executor, so the add is still pending when the activity
        // is recreated.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        addThroughPicker(7);
        controller.recreate();
        // recreate builds a new activity; the helpers use this field, so it has to point at the
        // new one.
        activity = controller.get();
        background.runAll();
        // runAll only runs the background part; idling the main looper then delivers its results.
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        waitForTexts(open(2), R.id.title, "Aurora|Subway Blues|Tide");
    }

    @Test
    public void favoritesAddRemoveReloadOnResume() {
        tab();
        RecyclerView list = open(0);
        addThroughPicker(1, 5);
        // Picker rows 1 and 5 are Dust and Gold and Polar Night.
        waitForTexts(list, R.id.title, "Dust and Gold|Polar Night");
        row(list, 0).findViewById(R.id.delete_button).performClick();
        waitForTexts(list, R.id.title, "Polar Night");
        // Another screen adds a favourite while this one is paused.
        controller.pause();
        FavoritesUtil.addToFavorites(activity, 5);
        controller.resume();
        // Neon Avenue is added last but listed before Polar Night, so the favorites list is not
        // kept in the order songs were added; the list reloads on resume without any tap.
        waitForTexts(list, R.id.title, "Neon Avenue|Polar Night");
    }

    @Test
    public void pickerBackReturnsCanceled() {
        // Built without a request intent, as nothing here opens it from a playlist.
        MusicPicker picker = Robolectric.buildActivity(MusicPicker.class).setup().get();
        picker.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    /** Adds and removes racing on several threads must not lose each other's ids. */
    @Test
    public void favoritesKeepConcurrentAdds() throws Exception {
        List<Thread> threads = new ArrayList<>();
        for (int i = 1; i <= 8; i++) {
            // A final copy for the lambda; the threads add ids 1 to 8.
            final long id = i;
            threads.add(new Thread(() -> FavoritesUtil.addToFavorites(activity, id)));
        }
        for (Thread t : threads) {
            t.start();
        }
        for (Thread t : threads) {
            t.join();
        }
        // Runs only after every join, so 8 is always present before it is removed.
        FavoritesUtil.removeFromFavorites(activity, 8);
        List<String> ids = new ArrayList<>(FavoritesUtil.getIds(activity));
        // Sorted because getIds gives no order the test relies on; the ids are strings, which sort
        // correctly here because each has one digit.
        Collections.sort(ids);
        assertEquals("[1, 2, 3, 4, 5, 6, 7]", ids.toString());
    }

    /** The playlists tab of the main screen's pager, once shown. */
    private RecyclerView tab() {
        // The main screen's fragment is looked up by its "main" tag.
        final Fragment main = activity.getSupportFragmentManager().findFragmentByTag("main");
        ((ViewPager) main.getView().findViewById(R.id.pager)).setCurrentItem(4, false);
        // A one-slot array, because the lambda below cannot assign a local variable.
        final View[] view = new View[1];
        TestMedia.waitFor(() -> {
            for (Fragment f : main.getChildFragmentManager().getFragments()) {
                // Page fragments are created on layout, and their view is null until then, hence
                // the polling.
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
        // A row has no view holder until it is bound, so row would fail if it ran earlier.
        TestMedia.waitFor(() -> tab.findViewHolderForAdapterPosition(position) != null);
        row(tab, position).performClick();
        // Waits until the container holds a PlaylistFragment whose view has been created.
        TestMedia.waitFor(() -> shown() instanceof PlaylistFragment && shown().getView() != null);
        return (RecyclerView) shown().getView().findViewById(R.id.list_view);
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void create(RecyclerView tab, String name) {
        ((View) tab.getParent()).findViewById(R.id.new_playlist).performClick();
        // The dialog is shown only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.playlist_name)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posts: the toast, or the new row being added.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the picker from the playlist screen's menu, ticks the rows (songs by title), taps
     * Done and hands the result back to the main screen as the system would.
     */
    private void addThroughPicker(int... rows) {
        ShadowActivity main = shadowOf(activity);
        main.clickMenuItem(R.id.action_add_item);
        // The menu item starts the picker for a result; this pops that request from the shadow,
        // and the request is reused below to match the result.
        Intent request = main.getNextStartedActivityForResult().intent;
        assertEquals(MusicPicker.class.getName(), request.getComponent().getClassName());
        // Built from the request intent, so the picker gets whatever extras the playlist screen
        // put in it.
        MusicPicker picker = Robolectric.buildActivity(MusicPicker.class, request).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.picker_list);
        // Waits until all eight seeded songs are listed before any row is ticked.
        TestMedia.waitFor(() -> list.getCount() == 8);
        for (int row : rows) {
            list.setItemChecked(row, true);
        }
        picker.findViewById(R.id.picker_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // Delivered as the result of that same request, so MainActivity handles it as it would a
        // real return from the picker.
        main.receiveResult(request, Activity.RESULT_OK, result);
    }

    /**
     * Drags a row by its handle through the heights ys of the list and lets go at the last. The
     * list takes the first move from the handle, so that one is given twice.
     */
    private static void drag(RecyclerView list, int from, float... ys) {
        float x = centreX(row(list, from), R.id.reorder_button);
        touch(list, MotionEvent.ACTION_DOWN, x, centre(list, from));
        touch(list, MotionEvent.ACTION_MOVE, x, ys[0]);
        for (float y : ys) {
            touch(list, MotionEvent.ACTION_MOVE, x, y);
            // The rows settle into their new places before the finger goes on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The finger is lifted at the last height given, where the row is dropped.
        touch(list, MotionEvent.ACTION_UP, x, ys[ys.length - 1]);
        // Lets the drop settle and the new order be applied before the caller reads the rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A finger's tap on the view viewId of the row at position, given to the list. */
    private static void tap(RecyclerView list, int viewId, int position) {
        float x = centreX(row(list, position), viewId);
        touch(list, MotionEvent.ACTION_DOWN, x, centre(list, position));
        // Down and up at the same point, with no move between them, make a click rather than a
        // drag.
        touch(list, MotionEvent.ACTION_UP, x, centre(list, position));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Draws the list; "copy" if a bitmap as wide as a row was drawn last, else "row". */
    private static String lastDrawn(RecyclerView list, int rowWidth) {
        // A one-slot array, because the anonymous Canvas below writes the result.
        String[] last = new String[1];
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(),
                Bitmap.Config.ARGB_8888)) {
            // Robolectric's BitmapDrawable draws through this one.
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                // Each bitmap drawn overwrites the result, so only the last one counts.
                last[0] = bitmap.getWidth() == rowWidth ? "copy" : "row";
            }

            @Override
            public void restoreToCount(int count) {
                // Each restore resets the result, so "copy" is returned only when a row-wide
                // bitmap is drawn after the last restore, that is, on top of the rows.
                last[0] = "row";
                super.restoreToCount(count);
            }
        });
        return last[0];
    }

    private static void touch(RecyclerView list, int action, float x, float y) {
        // Both times come from SystemClock, which follows Robolectric's clock; 0 is the meta
        // state.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static float centre(RecyclerView list, int position) {
        View row = row(list, position);
        // getTop and getBottom are in the list's coordinates, so this is a height inside the list,
        // as touch needs.
        return (row.getTop() + row.getBottom()) / 2f;
    }

    private static float centreX(View row, int viewId) {
        View view = row.findViewById(viewId);
        // getLeft and getRight are relative to the view's parent, so the result is an x in the
        // list only when that parent starts at the list's left edge.
        return (view.getLeft() + view.getRight()) / 2f;
    }

    private static View row(RecyclerView list, int position) {
        // Callers must wait until the position is bound; an unbound position has no holder here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits until the rows, in adapter order, show these texts joined by "|". */
    private static void waitForTexts(RecyclerView list, int textId, String expected) {
        TestMedia.waitFor(() -> {
            StringBuilder texts = new StringBuilder();
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                if (holder == null) {
                    // Rows that are not laid out have no holder, so the wait goes on until every
                    // row is on screen.
                    return false;
                }
                texts.append(i == 0 ? "" : "|")
                        .append(((TextView) holder.itemView.findViewById(textId)).getText());
            }
            // The match must be exact, so both missing rows and extra rows keep it waiting.
            return texts.toString().equals(expected);
        });
    }
}
