/*
 * Shows albums in a two-column grid fed by AlbumLoader: only the albums of the artist name given
 * to newInstance, or all albums when none was given. The loader starts in onActivityCreated and
 * restarts on reload. Each start reads the current sort order from AppPreferences, so a sort
 * choice takes effect by storing the order and reloading. A tap pops up a menu: one action opens
 * AlbumEditDialog, the other opens PlaylistPickerDialog and then adds the album to the picked
 * playlist through PlaylistStore on a background thread.
 */
package com.elterio.hmmp.fragments;

import android.content.ContentResolver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.elterio.hmmp.R;
import com.elterio.hmmp.adapters.AlbumAdapter;
import com.elterio.hmmp.adapters.ArtistAdapterCallbacks;
import com.elterio.hmmp.dialog.AlbumEditDialog;
import com.elterio.hmmp.dialog.PlaylistPickerDialog;
import com.elterio.hmmp.helpers.AppPreferences;
import com.elterio.hmmp.helpers.PlaylistStore;
import com.elterio.hmmp.loaders.AlbumLoader;
import com.elterio.hmmp.models.Album;
import com.elterio.hmmp.models.Artist;
import com.elterio.hmmp.models.Playlist;
import com.elterio.hmmp.widgets.FastScroller;

import java.util.List;

/**
 * A grid of albums with their art, in AppPreferences' album sort order: all albums (the albums
 * tab, which has the sort menu) or one artist's. A tap opens the album's menu: edit its tags or
 * add it to a playlist.
 */
public class AlbumsFragment extends RefreshableFragment {
    /**
     * Argument key for the artist's name; it is absent for the all-albums tab.
     */
    private static final String ARG_ARTIST = "artist";

    private AlbumAdapter adapter;
    /**
     * The artist's name, null for all albums.
     */
    private String artist;

    private LoaderManager.LoaderCallbacks<List<Album>> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<Album>>() {
                @Override
                public Loader<List<Album>> onCreateLoader(int id, Bundle args) {
                    // artist is set in onCreate, before the loader is first created. The sort
                    // order is read on every creation, so a restart picks up a newly stored order.
                    return new AlbumLoader(getActivity(), artist,
                            AppPreferences.getInstance().getAlbumSortOrder());
                }

                @Override
                public void onLoadFinished(Loader<List<Album>> loader, List<Album> data) {
                    // The loaded list goes to the adapter unchanged.
                    adapter.setAlbums(data);
                }

                // Nothing is cleared on reset, so the adapter keeps showing the last list.
                @Override
                public void onLoaderReset(Loader<List<Album>> loader) {
                }
            };

    private ArtistAdapterCallbacks.ItemClickListener itemClickListener =
            new ArtistAdapterCallbacks.ItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    // adapter.getItem maps the tapped position to its Album, and the tapped row's
                    // view anchors the pop-up.
                    showAlbumMenu(adapter.getItem(position), view);
                }
            };

    /**
     * artist is null for all albums.
     */
    public static AlbumsFragment newInstance(Artist artist) {
        AlbumsFragment fragment = new AlbumsFragment();
        // No artist means no arguments at all, which onCreate reads as the all-albums tab.
        if (artist != null) {
            Bundle args = new Bundle();
            args.putString(ARG_ARTIST, artist.getName());
            fragment.setArguments(args);
        }
        return fragment;
    }

    private void showAlbumMenu(final Album album, View anchor) {
        PopupMenu popup = new PopupMenu(getActivity(), anchor);
        popup.inflate(R.menu.album_actions);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // true marks an item as handled; unknown items fall through to false.
                switch (item.getItemId()) {
                    case R.id.menu_edit_tags:
                        editTags(album);
                        return true;
                    case R.id.menu_add_to_playlist:
                        addToPlaylist(album);
                        return true;
                }
                return false;
            }
        });
        popup.show();
    }

    private void editTags(Album album) {
        AlbumEditDialog dialog = AlbumEditDialog.newInstance(album);
        dialog.setListener(new AlbumEditDialog.OnAlbumEditedListener() {
            @Override
            public void notifyEdited() {
                // Every tab shows these tags: a tab has the main screen reload all live tabs. The
                // tabs behind an artist's list load anew when they are shown again.
                if (artist == null) {
                    ((RefreshableFragment) getParentFragment()).reload();
                } else {
                    reload();
                }
            }
        });
        // Shown through the child fragment manager, so the dialog belongs to this fragment.
        dialog.show(getChildFragmentManager(), "edit_tags");
    }

    private void addToPlaylist(final Album album) {
        // The resolver is fetched now on the main thread, while the fragment is attached, so the
        // background write needs no activity.
        final ContentResolver resolver = getActivity().getContentResolver();
        PlaylistPickerDialog picker = PlaylistPickerDialog.newInstance();
        picker.setListener(new PlaylistPickerDialog.OnPlaylistPickedListener() {
            @Override
            public void onPlaylistPicked(final Playlist playlist) {
                // The write runs on AsyncTask's default background executor. No result or error
                // comes back, and the grid is not reloaded.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        PlaylistStore.addAlbumToPlaylist(resolver, playlist.getId(),
                                album.getId());
                    }
                });
            }
        });
        picker.show(getChildFragmentManager(), "choose_playlist");
    }

    @Override
    public void reload() {
        // restartLoader discards the old loader, so onCreateLoader runs again with the current
        // artist and sort order.
        getLoaderManager().restartLoader(0, null, loaderCallbacks);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Arguments are null for the all-albums tab, which leaves artist null.
        if (args != null) {
            artist = args.getString(ARG_ARTIST);
        }
        // Only the all-albums tab adds the sort menu.
        setHasOptionsMenu(artist == null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new AlbumAdapter(getActivity());
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);

        FastScroller fastScroller = (FastScroller) view.findViewById(R.id.fastscroller);
        fastScroller.setRecyclerView(recyclerView);
        // The adapter also serves as the section indexer for the scroller's bubble.
        fastScroller.setSectionIndexer(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the adapter exists by the time onLoadFinished is called.
        // After a configuration change, initLoader reuses the existing loader and its data.
        getLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Called only for the all-albums tab, because setHasOptionsMenu is false for an artist's
        // grid.
        inflater.inflate(R.menu.album_sort_by, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_sort_by_az:
                // Stores a media store sort clause; "album_key" sorts A to Z and a trailing DESC
                // reverses it.
                AppPreferences.getInstance().setAlbumSortOrder("album_key");
                reload();
                return true;
            case R.id.menu_sort_by_za:
                AppPreferences.getInstance().setAlbumSortOrder("album_key DESC");
                reload();
                return true;
        }
        // Items this fragment does not own get the default handling.
        return super.onOptionsItemSelected(item);
    }
}
