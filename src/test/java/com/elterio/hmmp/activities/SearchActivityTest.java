/*
 * Tests the search screen on the seeded songs. Typing into the search field filters songs by part
 * of the title or the artist name, ignoring case, and each result row is the string "title -
 * artist". An empty query empties the list, and back cancels the screen with a fade. Results
 * arrive asynchronously, so every check waits for the expected row count.
 */
package com.elterio.hmmp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.elterio.hmmp.R;
import com.elterio.hmmp.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private SearchActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        TestMedia.install();
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.search_results);
    }

    /** Types query and waits until the list shows count rows. */
    private void type(String query, final int count) {
        ((EditText) activity.findViewById(R.id.search_field)).setText(query);
        // Filtering may finish after setText returns, so this waits on the count instead of
        // reading the list at once.
        TestMedia.waitFor(() -> list.getAdapter().getCount() == count);
    }

    private String row(int position) {
        // The adapter's items are the ready-made row strings.
        return (String) list.getAdapter().getItem(position);
    }

    @Test
    public void searchesByPartOfATitle() {
        type("polar", 1);
        // Lower-case "polar" matches the title "Polar Night", so matching ignores case.
        assertEquals("Polar Night - Ada Vale", row(0));
    }

    @Test
    public void searchesByPartOfAnArtistName() {
        // The query matches within the artist name, giving two rows from the same artist.
        type("runo", 2);
        assertEquals("Neon Avenue - Bruno Keys", row(0));
        assertEquals("Subway Blues - Bruno Keys", row(1));
    }

    @Test
    public void anEmptyQueryListsNothing() {
        // "a" matches all eight songs first, so the later 0 proves clearing empties a filled list
        // rather than one that was never filled.
        type("a", 8);
        type("", 0);
        // An extra idle lets any late result arrive, and the list has to stay empty after it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void backCancelsWithAFade() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Back has to finish with RESULT_CANCELED and the framework fade_in enter animation.
        assertEquals(android.R.anim.fade_in,
                shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }
}
