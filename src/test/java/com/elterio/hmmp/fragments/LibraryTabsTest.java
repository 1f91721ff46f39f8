/*
 * Tests the titles, albums, artists and genres tabs of the main screen on the seeded media, with
 * PlaybackService bound before the activity starts. Loading, sorting, tag edits and art all finish
 * asynchronously, so every check waits through TestMedia.waitFor. tab() shows a pager page and
 * waits for the matching child fragment's view, row() waits until a position is laid out, and the
 * waitFor helpers compare "|"-joined names in order. editTags and albumMenu drive an album's popup
 * menu and the dialogs it opens, so tag changes travel through the provider and into the other
 * tabs.
 */
package com.elterio.hmmp.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.elterio.hmmp.MainActivity;
import com.elterio.hmmp.PlaybackService;
import com.elterio.hmmp.R;
import com.elterio.hmmp.TestMedia;
import com.elterio.hmmp.adapters.AlbumAdapter;
import com.elterio.hmmp.adapters.ArtistAdapter;
import com.elterio.hmmp.adapters.SongAdapter;
import com.elterio.hmmp.loaders.SongLoader;
import com.elterio.hmmp.models.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

/**
 * The titles, albums, artists and genres tabs of the main screen, on the seeded media.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabsTest {
    /**
     * Album names in A-Z order, joined as waitForAlbums compares them.
     */
    private static final String ALBUMS = "City Lines|Northern Lights|Open Road|Quiet Harbor";
    private MainActivity activity;
    private PlaybackService service;

    @Before
    public void setUp() {
        TestMedia.install();
        // Binding before building the activity lets its bindService connect to this service
        // instance.
        service = TestMedia.bindPlaybackService();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void listsAndSortsSongs() {
        RecyclerView list = tab(0, LoaderListFragment.class);
        waitForSongs(list, "Aurora|Dust and Gold|Lighthouse|Mile Marker|Neon Avenue|"
                + "Polar Night|Subway Blues|Tide");
        // The first song's duration shown as minutes:seconds.
        assertEquals("3:21", text(list, 0, R.id.song_duration));
        // The Z-A sort reverses the title order.
        shadowOf(activity).clickMenuItem(R.id.menu_sort_by_za);
        waitForSongs(list, "Tide|Subway Blues|Polar Night|Neon Avenue|Mile Marker|"
                + "Lighthouse|Dust and Gold|Aurora");
    }

    /** A list too short to scroll at first has the thumb follow it once it has grown. */
    @Test
    public void fastScrollerFollowsAListThatGrows() {
        RecyclerView list = tab(0, LoaderListFragment.class);
        TestMedia.waitFor(() -> list.getAdapter().getItemCount() == 8);
        View scroller = ((View) list.getParent()).findViewById(R.id.fastscroller);
        SongAdapter adapter = (SongAdapter) list.getAdapter();
        List<Song> songs = new ArrayList<>(TestMedia.songs());
        // Three rows are too few to scroll, so the first scroll leaves the thumb at the top.
        adapter.setSongs(new ArrayList<>(songs.subList(0, 3)));
        list.smoothScrollBy(0, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 4; i++) {
            songs.addAll(TestMedia.songs());
        }
        // Eight songs plus four more copies make 40, enough that a long scroll reaches the end.
        adapter.setSongs(songs);
        list.smoothScrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        float thumbHeight = ReflectionHelpers.getField(scroller, "thumbHeight");
        // At the end of the list the thumb's top has to sit at the scroller's height minus the
        // thumb height, within 1 px.
        assertEquals(scroller.getHeight() - thumbHeight,
                (float) ReflectionHelpers.getField(scroller, "thumbY"), 1f);
    }

    @Test
    public void tapPlaysTheListFromThatRow() {
        // Row 2 of the title list is "Lighthouse"; tapping it queues the whole eight-song list
        // starting there.
        row(tab(0, LoaderListFragment.class), 2).performClick();
        TestMedia.waitFor(() -> service.getCurrentSong() != null);
        assertEquals("Lighthouse", service.getCurrentSong().getTitle());
        assertEquals(8, service.getQueue().size());
    }

    @Test
    public void listsAlbumsWithArtAndSorts() {
        RecyclerView grid = tab(1, AlbumsFragment.class);
        waitForAlbums(grid, ALBUMS);
        // Northern Lights has the seeded 16 px art; City Lines has none: the 128 px placeholder.
        TestMedia.waitFor(() -> artWidth(grid, 1) == 16 && artWidth(grid, 0) > 16);
        shadowOf(activity).clickMenuItem(R.id.menu_sort_by_za);
        waitForAlbums(grid, "Quiet Harbor|Open Road|Northern Lights|City Lines");
    }

    @Test
    public void editsAlbumTags() {
        RecyclerView grid = albumsTab();
        // Position 1 is the album edited here; its new name still sorts second.
        editTags(grid, 1, "Northern Lights (Live)", "Ada V.", "2015");
        waitForAlbums(grid, "City Lines|Northern Lights (Live)|Open Road|Quiet Harbor");
        AlbumAdapter adapter = (AlbumAdapter) grid.getAdapter();
        assertEquals("Ada V.", adapter.getItem(1).getArtist());
        assertEquals(2015, adapter.getItem(1).getYear());
        // Aurora is on that album.
        waitForSongArtist(tab(0, LoaderListFragment.class), "Ada V.");

        // Edited on an artist's albums (Ada V. comes first), the tags reach the tabs behind it.
        row(tab(2, ArtistListFragment.class), 0).performClick();
        View detail = shown(ArtistDetailRequest.class);
        TestMedia.waitFor(() -> detail.findViewById(R.id.list_view) != null);
        grid = (RecyclerView) detail.findViewById(R.id.list_view);
        waitForAlbums(grid, "Northern Lights (Live)");
        editTags(grid, 0, "Northern Lights", "Ada Vale", "2014");
        // Changing the artist back moves the album off this artist's list, leaving it empty.
        waitForAlbums(grid, "");
        activity.onBackPressed();
        // Back to the tabs: the title list has to show the restored artist.
        waitForSongArtist(tab(0, LoaderListFragment.class), "Ada Vale");
    }

    @Test
    public void nonNumericYearShowsTheFailureToast() {
        // A year that is not a number makes the edit fail with a toast.
        editTags(albumsTab(), 1, "Northern Lights", "Ada Vale", "soon");
        TestMedia.waitFor(() -> activity.getString(R.string.tags_edition_failed)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addsAnAlbumToAPlaylist() {
        // Adds the album at position 1 through the popup menu, then picks playlist row 0 in the
        // dialog.
        albumMenu(albumsTab(), 1, R.id.menu_add_to_playlist);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView playlists = (RecyclerView) picker.findViewById(R.id.recycler_view);
        View evening = row(playlists, 0);
        assertEquals("Evening", text(playlists, 0, android.R.id.text1));
        evening.performClick();
        TestMedia.waitFor(() -> {
            // Reads the members of the playlist with id 1 in play_order and waits for the expected
            // sequence.
            List<Song> members = SongLoader.query(activity,
                    MediaStore.Audio.Playlists.Members.getContentUri("external", 1),
                    "audio_id", null, null, "play_order");
            return joined(members.size(), i -> members.get(i).getTitle()).equals(
                    "Neon Avenue|Lighthouse|Mile Marker|Aurora|Polar Night");
        });
    }

    @Test
    public void sortsArtistsShowingTheBubbleOnlyAlphabetically() {
        RecyclerView list = tab(2, ArtistListFragment.class);
        ArtistAdapter adapter = (ArtistAdapter) list.getAdapter();
        View scroller = ((View) list.getParent()).findViewById(R.id.fastscroller);
        // Each row holds a menu item, a regex for the artist names in order, and whether the
        // scroller bubble should be enabled: on for alphabetical sorts, off for count sorts. The
        // pipes are escaped because the pattern is a regex.
        Object[][] orders = {{R.id.menu_sort_by_za, "Cora Fields\\|Bruno Keys\\|Ada Vale", true},
                {R.id.menu_sort_by_number_of_songs, "Ada Vale\\|.*", false},
                {R.id.menu_sort_by_az, "Ada Vale\\|Bruno Keys\\|Cora Fields", true},
                {R.id.menu_sort_by_number_of_albums, "Ada Vale\\|.*", false}};
        for (Object[] order : orders) {
            shadowOf(activity).clickMenuItem((Integer) order[0]);
            TestMedia.waitFor(() -> joined(adapter.getItemCount(),
                    i -> adapter.getItem(i).getName()).matches((String) order[1])
                    && order[2].equals(ReflectionHelpers.getField(scroller, "bubbleEnabled")));
        }
        // Called for its wait, since text() returns null for a row that is not laid out yet.
        row(list, 0);
        assertEquals("Albums: 2 · Songs: 4", text(list, 0, R.id.artist_counts));
    }

    @Test
    public void opensAnArtistsAlbums() {
        row(tab(2, ArtistListFragment.class), 0).performClick();
        View detail = shown(ArtistDetailRequest.class);
        assertEquals("Ada Vale", ((TextView) detail.findViewById(R.id.artist_name)).getText());
        TestMedia.waitFor(() -> detail.findViewById(R.id.list_view) != null);
        waitForAlbums((RecyclerView) detail.findViewById(R.id.list_view),
                "Northern Lights|Quiet Harbor");
    }

    @Test
    public void listsGenresAndOpensOnesSongs() {
        RecyclerView list = tab(3, GenreListFragment.class);
        TestMedia.waitFor(() -> joined(list.getAdapter().getItemCount(),
                i -> text(list, i, R.id.genre_name)).equals("Ambient|Jazz|Pop"));
        row(list, 0).performClick();
        View songs = shown(GenreSongsFragment.class);
        assertEquals("Ambient", ((TextView) songs.findViewById(R.id.header)).getText());
        waitForSongs((RecyclerView) songs.findViewById(R.id.list_view),
                "Dust and Gold|Mile Marker|Tide");
        // Opening a genre's songs locks the start drawer closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                activity.getDrawerLayout().getDrawerLockMode(Gravity.START));
    }

    /** Opens the edit dialog of the grid's album at position, fills it in and taps OK. */
    private static void editTags(RecyclerView grid, int position, String name, String artist,
                                 String year) {
        albumMenu(grid, position, R.id.menu_edit_tags);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.title)).setText(name);
        ((EditText) dialog.findViewById(R.id.artist)).setText(artist);
        ((EditText) dialog.findViewById(R.id.year)).setText(year);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The albums tab's grid, once it shows the seeded albums (Northern Lights second). */
    private RecyclerView albumsTab() {
        RecyclerView grid = tab(1, AlbumsFragment.class);
        waitForAlbums(grid, ALBUMS);
        return grid;
    }

    /** Taps an album of the grid and picks an item of the menu it opens. */
    private static void albumMenu(RecyclerView grid, int position, int itemId) {
        row(grid, position).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener()
                .onMenuItemClick(popup.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows a tab of the main screen's pager and returns its list once it has a view. */
    private RecyclerView tab(int position, Class<? extends Fragment> type) {
        Fragment main = activity.getSupportFragmentManager().findFragmentByTag("main");
        ((ViewPager) main.getView().findViewById(R.id.pager)).setCurrentItem(position, false);
        // A one-element array lets the lambda hand the found view back.
        View[] view = new View[1];
        TestMedia.waitFor(() -> {
            // The child manager may hold fragments of other pages too; only a fragment of the
            // requested type that has a view counts.
            for (Fragment f : main.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    view[0] = f.getView();
                }
            }
            return view[0] != null;
        });
        return (RecyclerView) view[0].findViewById(R.id.list_view);
    }

    /** The view of the screen shown in the container, once it is of this type. */
    private View shown(Class<? extends Fragment> type) {
        // The fragment transaction may still be pending, so this waits until the container holds
        // the type with a view.
        TestMedia.waitFor(() -> type.isInstance(shown()) && shown().getView() != null);
        return shown().getView();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static int artWidth(RecyclerView grid, int position) {
        Object art = ((ImageView) row(grid, position).findViewById(R.id.album_art)).getDrawable();
        // The placeholder drawable of a running load is a BitmapDrawable without a bitmap.
        return art instanceof BitmapDrawable && ((BitmapDrawable) art).getBitmap() != null
                ? ((BitmapDrawable) art).getBitmap().getWidth() : -1;
    }

    /** The row's view, once laid out. */
    private static View row(RecyclerView list, int position) {
        TestMedia.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        // Read again after the wait, as the lambda keeps nothing.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null for a row that is not laid out, so a wait comparing text keeps waiting instead of
        // throwing.
        return holder == null ? null
                : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private static String joined(int count, IntFunction<String> item) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // A separator before every item but the first; a count of 0 gives "", which
            // waitForAlbums uses to wait for an empty list.
            sb.append(i == 0 ? "" : "|").append(item.apply(i));
        }
        return sb.toString();
    }

    /** Waits until the list holds these songs (titles joined by "|") in this order. */
    private static void waitForSongs(RecyclerView list, String titles) {
        SongAdapter a = (SongAdapter) list.getAdapter();
        TestMedia.waitFor(() -> joined(a.getItemCount(), i -> a.getItem(i).getTitle())
                .equals(titles));
    }

    /** Waits until Aurora, first by title, shows this artist. */
    private static void waitForSongArtist(RecyclerView list, String artist) {
        SongAdapter a = (SongAdapter) list.getAdapter();
        // The count guard avoids reading item 0 while the adapter is still empty during a reload.
        TestMedia.waitFor(() -> a.getItemCount() > 0 && a.getItem(0).getArtist().equals(artist));
    }

    private static void waitForAlbums(RecyclerView grid, String names) {
        AlbumAdapter a = (AlbumAdapter) grid.getAdapter();
        TestMedia.waitFor(() -> joined(a.getItemCount(), i -> a.getItem(i).getName())
                .equals(names));
    }
}
