/*
 * Loads playlist ids and names with a CursorLoader, puts a Favorites row with id -1 in front, and
 * shows the result through PlaylistAdapter. The built list is kept in rows, so taps and the New
 * playlist button read exactly what the adapter shows. reload destroys and recreates the loader,
 * so read permission granted later leads to a fresh query.
 */
package com.elterio.hmmp.fragments;

import android.Manifest;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elterio.hmmp.MainActivity;
import com.elterio.hmmp.R;
import com.elterio.hmmp.adapters.ArtistAdapterCallbacks;
import com.elterio.hmmp.adapters.PlaylistAdapter;
import com.elterio.hmmp.dialog.PlaylistCreateDialog;
import com.elterio.hmmp.helpers.AppUtils;
import com.elterio.hmmp.models.Playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab listing a Favorites row, then the media store's playlists by name. A tap opens the playlist
 * screen; the New playlist button opens PlaylistCreateDialog and reloads once it reports back.
 */
public class PlaylistsFragment extends RefreshableFragment {

    /**
     * Column order matters: onLoadFinished reads index 0 as the id and index 1 as the name.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Audio.Playlists._ID,
            MediaStore.Audio.Playlists.NAME
    };
    private PlaylistAdapter adapter;
    /**
     * Row 0 is the Favorites row; the playlists follow from row 1.
     */
    private List<Playlist> rows = new ArrayList<>();

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    // Without read permission no query runs; reload() asks again later.
                    if (!AppUtils.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        return null;
                    }
                    // The query sorts by playlist name.
                    return new CursorLoader(getActivity(), MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                            PROJECTION, null, null, MediaStore.Audio.Playlists.NAME);
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                    List<Playlist> list = new ArrayList<>();
                    // The Favorites row is added even when the cursor is null or empty, so a
                    // finished load always shows at least one row.
                    list.add(new Playlist(-1, getString(R.string.favorites)));
                    if (cursor != null) {
                        // The loader owns the cursor, so it is not closed here.
                        cursor.moveToPosition(-1);
                        // The rewind to -1 is needed because the loader can deliver the same
                        // cursor again, already moved to its end by the last pass.
                        while (cursor.moveToNext()) {
                            list.add(new Playlist(cursor.getLong(0), cursor.getString(1)));
                        }
                    }
                    // rows is replaced rather than edited and then given to the adapter, so
                    // positions match in both.
                    rows = list;
                    adapter.setPlaylists(rows);
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                }
            };

    private ArtistAdapterCallbacks.ItemClickListener itemClickListener =
            new ArtistAdapterCallbacks.ItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    // Position 0 is Favorites; any other position indexes rows, so position 2 is
                    // the second playlist from the query.
                    PlaylistFragment fragment = position == 0
                            ? PlaylistFragment.newFavoritesInstance()
                            : PlaylistFragment.newInstance(rows.get(position));
                    ((MainActivity) getActivity()).showFragment(fragment);
                }
            };

    private View.OnClickListener newPlaylistClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The existing names let the dialog refuse a name that differs only in case.
            ArrayList<String> names = new ArrayList<>();
            // Starts at 1 to skip the Favorites row.
            for (int i = 1; i < rows.size(); i++) {
                names.add(rows.get(i).getName());
            }
            PlaylistCreateDialog dialog = PlaylistCreateDialog.newInstance(names);
            dialog.setListener(new PlaylistCreateDialog.OnPlaylistCreatedListener() {
                @Override
                public void notifyCreated() {
                    // Reloads so the new playlist appears in the list.
                    reload();
                }
            });
            dialog.show(getChildFragmentManager(), "create_playlist");
        }
    };

    public static PlaylistsFragment newInstance() {
        return new PlaylistsFragment();
    }

    @Override
    public void reload() {
        // Not restartLoader: it throws on the null loader left without permission.
        getLoaderManager().destroyLoader(0);
        // initLoader runs onCreateLoader again, which now queries if permission has since been
        // granted.
        getLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the adapter exists when the first load finishes.
        getLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlists, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is created here, before onActivityCreated starts the loader whose results it
        // receives.
        adapter = new PlaylistAdapter();
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.new_playlist).setOnClickListener(newPlaylistClickListener);
        return view;
    }
}
