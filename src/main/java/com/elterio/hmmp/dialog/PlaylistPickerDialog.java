/*
 * Lists the device's playlists from MediaStore, sorted by name with locale-aware collation, and
 * reports the one the user taps through a listener before dismissing. Loader 0 is started in
 * onActivityCreated, which comes after onCreateDialog, so the adapter created there exists when
 * results arrive. Its callbacks copy cursor rows into Playlist objects and hand them to that
 * adapter. A "new playlist" button opens PlaylistCreateDialog as a child fragment, giving it the
 * collected names for duplicate checks. When a playlist is created, the loader is restarted so the
 * new one appears.
 */
package com.elterio.hmmp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.elterio.hmmp.R;
import com.elterio.hmmp.adapters.ArtistAdapterCallbacks;
import com.elterio.hmmp.adapters.PlaylistAdapter;
import com.elterio.hmmp.models.Playlist;
import com.elterio.hmmp.helpers.ThemeUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class PlaylistPickerDialog extends DialogFragment {
    /**
     * Names read from each loaded cursor, handed to PlaylistCreateDialog so it can refuse
     * duplicates.
     */
    private ArrayList<String> playlistNames = new ArrayList<>();
    private PlaylistAdapter adapter;
    private OnPlaylistPickedListener listener;
    /**
     * Only the id and name columns are queried; populate looks them up by these same names.
     */
    private static final String[] PROJECTION = new String[]{"_id", "name"};
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
            // Null selection, selection args and sort order: every playlist is returned, and
            // ordering is done in populate instead.
            return new CursorLoader(PlaylistPickerDialog.this.getActivity(), uri, PlaylistPickerDialog.PROJECTION,
                    null, null, null);
        }

        public void populate(Loader<Cursor> loader, Cursor cursor) {
            ArrayList<Playlist> playlists = new ArrayList<>();
            // A null or empty cursor skips the loop and the sort, so the adapter receives an empty
            // list.
            if ((cursor != null) && (cursor.moveToFirst())) {
                int idColumn = cursor.getColumnIndex("_id");
                int nameColumn = cursor.getColumnIndex("name");
                do {
                    long id = cursor.getLong(idColumn);
                    String name = cursor.getString(nameColumn);
                    playlists.add(new Playlist(id, name));

                    PlaylistPickerDialog.this.playlistNames.add(name);
                } while (cursor.moveToNext());

                // With primary strength, "apple" sorts before "Banana" and "Émile" ties with
                // "emile", whereas plain String.compareTo would put "Banana" first because
                // uppercase code points are lower.
                Collections.sort(playlists, new Comparator<Playlist>() {
                    public int comparePlaylists(Playlist p1, Playlist p2) {
                        Collator collator = Collator.getInstance(Locale.getDefault());
                        // primary strength: case and accents are ignored
                        collator.setStrength(Collator.PRIMARY);
                        return collator.compare(p1.getName(), p2.getName());
                    }

                    @Override
                    public int compare(Playlist p1, Playlist p2) {
                        return comparePlaylists(p1, p2);
                    }

                });
            }
            // This call sits outside the if, so an empty result still replaces whatever the
            // adapter showed before.
            PlaylistPickerDialog.this.adapter.setPlaylists(playlists);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            populate(loader, data);
        }

        // Nothing to release: populate copies each row into a Playlist and keeps no reference to
        // the cursor.
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };
    private View.OnClickListener newPlaylistClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Only the new_playlist button is handled; a click from any other view does nothing.
            switch (v.getId()) {
                case R.id.new_playlist:
                    PlaylistCreateDialog createDialog = PlaylistCreateDialog.newInstance(playlistNames);
                    createDialog.setListener(new PlaylistCreateDialog.OnPlaylistCreatedListener() {
                        @Override
                        public void notifyCreated() {
                            PlaylistPickerDialog.this.reloadPlaylists();
                        }
                    });
                    // Uses the child fragment manager so the create dialog is owned by this dialog
                    // rather than by the activity.
                    createDialog.show(PlaylistPickerDialog.this.getChildFragmentManager(), "create_playlist");
            }
        }
    };
    private ArtistAdapterCallbacks.ItemClickListener itemClickListener = new ArtistAdapterCallbacks.ItemClickListener() {
        @Override
        public void onItemClick(int position, View view) {
            // The listener gets the picked playlist before dismiss() closes this dialog.
            Playlist playlist = PlaylistPickerDialog.this.adapter.getItem(position);

            if (PlaylistPickerDialog.this.listener != null) {
                PlaylistPickerDialog.this.listener.onPlaylistPicked(playlist);
            }
            PlaylistPickerDialog.this.dismiss();
        }
    };

    public static PlaylistPickerDialog newInstance() {
        return new PlaylistPickerDialog();
    }

    public void setListener(OnPlaylistPickedListener listener) {
        this.listener = listener;
    }

    public void reloadPlaylists() {
        // restartLoader drops loader 0's current results and queries again; initLoader would
        // instead reuse the data already loaded.
        getLoaderManager().restartLoader(0, null, this.loaderCallbacks);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts loader 0, or reconnects to it if it already exists; results arrive in
        // onLoadFinished.
        getLoaderManager().initLoader(0, null, this.loaderCallbacks);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Passing getTheme() builds the AlertDialog with this fragment's dialog theme.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), getTheme());
        this.adapter = new PlaylistAdapter();
        this.adapter.setOnItemClickListener(this.itemClickListener);

        builder.setTitle(R.string.choose_playlist);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.fragment_playlist_picker, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(this.adapter);

        Button button = (Button) view.findViewById(R.id.new_playlist);
        button.setOnClickListener(this.newPlaylistClickListener);
        ThemeUtils.tintCompoundDrawables(getActivity(), button);

        builder.setView(view);
        return builder.create();
    }

    public void onDetach() {
        super.onDetach();
    }

    /**
     * Receives the tapped playlist; the picker dismisses itself right after calling it.
     */
    public static interface OnPlaylistPickedListener {
        public void onPlaylistPicked(Playlist playlist);
    }
}
