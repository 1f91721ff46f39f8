/*
 * Shows and edits the songs of one playlist, or of the favorites list when built with
 * newFavoritesInstance. The arguments read in onCreate choose the mode, and the loader callbacks
 * pick the matching loader, whose result replaces the songs list that the adapter reads. Rows can
 * be played, deleted or dragged. Deletes are written to the playlist store or to favorites, and
 * moves are written to the store only for a playlist. The toolbar menu opens the music picker with
 * request code 22, and onActivityResult adds the picked ids in a background task and then reloads.
 * While its view is up, the fragment locks the activity's drawer and turns on ad layout mode;
 * onDetach turns both back.
 */
package com.elterio.hmmp.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elterio.hmmp.MainActivity;
import com.elterio.hmmp.R;
import com.elterio.hmmp.activities.MusicPicker;
import com.elterio.hmmp.helpers.FavoritesUtil;
import com.elterio.hmmp.helpers.PlaylistStore;
import com.elterio.hmmp.helpers.ThemeUtils;
import com.elterio.hmmp.loaders.FavoritesLoader;
import com.elterio.hmmp.loaders.PlaylistSongsLoader;
import com.elterio.hmmp.models.Playlist;
import com.elterio.hmmp.models.Song;
import com.elterio.hmmp.widgets.DragRecyclerView;
import com.elterio.hmmp.widgets.FastScroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaylistFragment extends RefreshableFragment {

    private static final String TAG = PlaylistFragment.class.getSimpleName();
    /**
     * Replaced by a fresh copy on each load. removeSong and moveSong then edit it in place, in
     * step with their changes to the store.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private DragRecyclerView recyclerView;
    private PlaylistAdapter adapter;
    private Playlist playlist;
    /**
     * Set from the arguments in onCreate. When it is true, playlist stays null, and each branch
     * that would use the playlist takes the favorites path instead.
     */
    private boolean favoritesMode = false;
    /**
     * Set in onPause and cleared in onDetach, in favorites mode only; onResume uses it to reload
     * favorites after a pause.
     */
    private boolean favoritesPaused = false;
    /**
     * The attaching activity, held from onAttach until onDetach clears it; playSongAt and
     * onCreateView check it for null.
     */
    private MainActivity activity;

    private LoaderManager.LoaderCallbacks<List<Song>> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<Song>>() {
                @Override
                public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
                    // Runs on each restartLoader, so the mode in effect at that moment picks the
                    // loader; in playlist mode the id comes from the Playlist rebuilt in onCreate.
                    return favoritesMode
                            ? new FavoritesLoader(getActivity())
                            : new PlaylistSongsLoader(getActivity(), playlist.getId());
                }

                @Override
                public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {
                    setSongs(loader, data);
                }

                @Override
                public void onLoaderReset(Loader<List<Song>> loader) {

                }


                private void setSongs(Loader<List<Song>> loader, List<Song> data) {
                    // Copied into a new ArrayList, so later swaps and removals by the adapter
                    // leave the loader's own list untouched.
                    songs = new ArrayList<Song>(data);
                    adapter.notifyDataSetChanged();
                }
            };

    public static PlaylistFragment newInstance(Playlist playlist) {
        PlaylistFragment playlistFragment = new PlaylistFragment();
        Bundle args = new Bundle();
        // Only the id and name go into the arguments, and onCreate rebuilds the Playlist from
        // them, so it survives re-creation of the fragment.
        args.putLong("playlist_id", playlist.getId());
        args.putString("playlist_name", playlist.getName());
        playlistFragment.setArguments(args);
        return playlistFragment;

    }

    private void playSongAt(int position) {
        if (activity != null) {
            // Hands the whole current list and the tapped index to the activity for playback.
            activity.playListAt(songs, position);
        }
    }

    private void addSongsToPlaylist(final long[] ids) {
        // The screen may go (a rotation) while the songs are added; the application stays.
        final Context context = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, Void>() {

            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                // The dialog is indeterminate (the last argument), since the task publishes no
                // progress.
                progressDialog = ProgressDialog.show(getActivity(),
                        getString(R.string.loading),
                        getString(R.string.adding_songs_to_playlist),
                        true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Runs on a worker thread and adds the ids one at a time, in the order the picker
                // returned them.
                if (favoritesMode) {
                    for (long id : ids) {
                        FavoritesUtil.addToFavorites(context, id);
                    }
                } else {
                    ContentResolver resolver = context.getContentResolver();
                    for (long id : ids) {
                        PlaylistStore.addToPlaylist(resolver, playlist.getId(), id);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (getActivity() == null) {
                    // The screen went while the songs were added, and its dialog went with it.
                    return;
                }
                progressDialog.dismiss();
                // Restart rather than init, so the loader queries again and the added songs
                // appear.
                getLoaderManager().restartLoader(0, null, loaderCallbacks);
                Toast.makeText(getActivity(),
                        getString(R.string.added_songs),
                        Toast.LENGTH_SHORT)
                        .show();
            }

        }.execute();
    }

    public static PlaylistFragment newFavoritesInstance() {
        PlaylistFragment playlistFragment = new PlaylistFragment();
        Bundle args = new Bundle();
        // Only the favorites flag is set, so onCreate builds no Playlist.
        args.putBoolean("favorites", true);
        playlistFragment.setArguments(args);
        return playlistFragment;

    }

    @Override
    public void reload() {
        // restartLoader drops any earlier loader for id 0 and calls onCreateLoader again, so each
        // call starts a fresh query.
        getLoaderManager().restartLoader(0, null, loaderCallbacks);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here, after onCreateView has built the adapter that setSongs
        // notifies.
        reload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 22 matches the request code that onOptionsItemSelected uses to open the music picker;
        // cancelled results are ignored.
        if (requestCode == 22) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                long[] ids = bundle.getLongArray("ids");
                // The picked song ids arrive under the "ids" extra.
                addSongsToPlaylist(ids);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.activity = (MainActivity) activity;
            Log.d(TAG, "================ mActivity" + favoritesMode);
        } catch (ClassCastException e) {
            // A host that is not a MainActivity fails here, at attach time.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The menu adds the add item, which onOptionsItemSelected handles.
        setHasOptionsMenu(true);
        if (args != null) {
            // The favorites flag takes priority. With no arguments at all, neither mode is set up
            // and playlist stays null.
            if (args.getBoolean("favorites")) {
                favoritesMode = true;
            } else {
                long playlistId = args.getLong("playlist_id");
                String playlistName = args.getString("playlist_name");
                playlist = new Playlist(playlistId, playlistName);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.playlist, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        recyclerView = (DragRecyclerView) view.findViewById(R.id.list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PlaylistAdapter();
        recyclerView.setAdapter(adapter);
        // Drag moves reported by the list go to the adapter, which updates both the list and, for
        // a playlist, the store.
        recyclerView.setOnItemMovedListener(new DragRecyclerView.OnItemMovedListener() {
            @Override
            public void onItemMoved(int fromPosition, int toPosition) {
                adapter.moveSong(fromPosition, toPosition);
            }
        });

        FastScroller fastScroller = (FastScroller) view.findViewById(R.id.fastscroller);
        // The adapter supplies the section letters for the fast scroller's label.
        fastScroller.setSectionIndexer(adapter);
        fastScroller.setRecyclerView(recyclerView);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        appCompatActivity.setSupportActionBar(toolbar);
        // Shows the up arrow on the toolbar, which this screen sets as the action bar.
        appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (favoritesMode) {
            appCompatActivity.getSupportActionBar().setTitle(getString(R.string.favorites));
        } else {
            appCompatActivity.getSupportActionBar().setTitle(playlist.getName());
        }
        if (activity != null) {
            // The drawer stays locked closed while this screen is shown; onDetach unlocks it and
            // turns ad layout mode off.
            activity.setAdLayoutMode(true);
            activity.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        Log.d(TAG, "================ onCreateView" + favoritesMode);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity.setAdLayoutMode(false);
        activity.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        if (favoritesMode) {
            // Reset so that a later attach does not reload on its first resume.
            favoritesPaused = false;
        }
        activity = null;
        Log.d(TAG, "================ onDetach");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_item:
                Intent musicPickerIntent = new Intent(getActivity(), MusicPicker.class);
                // The result comes back in onActivityResult under the same code, 22.
                startActivityForResult(musicPickerIntent, 22);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (favoritesMode) {
            // Marks that the favorites screen was paused, so onResume knows to reload.
            favoritesPaused = true;
            Log.d(TAG, "================ onPause");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // favorites may have changed while paused, so reload them
        if (favoritesPaused && favoritesMode) {
            reload();
            Log.d(TAG, "================ onResume  + load");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads the fragment's songs field directly, so each replacement of that list must be followed
     * by a notify call, as setSongs does.
     */
    class PlaylistAdapter extends RecyclerView.Adapter<PlaylistViewHolder> implements FastScroller.SectionIndexer {

        @Override
        public int getItemCount() {
            return songs.size();
        }

        public PlaylistViewHolder createPlaylistViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.playlist_item, parent, false);
            return new PlaylistViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PlaylistViewHolder holder, int position) {
            bindSongView(holder, position);
        }

        public void bindSongView(PlaylistViewHolder holder, int position) {
            Song song = songs.get(position);
            holder.titleView.setText(song.getTitle());
            holder.artistView.setText(song.getArtist());
        }

        @Override
        public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPlaylistViewHolder(parent, viewType);
        }

        public void removeSong(int position) {
            // The row is first removed from the list and then, by song id, from the store: from
            // favorites through FavoritesUtil, otherwise from this playlist.
            Song song = songs.remove(position);
            if (favoritesMode) {
                FavoritesUtil.removeFromFavorites(getActivity(), song.getId());
            } else {
                PlaylistStore.removeFromPlaylist(getActivity().getContentResolver(), playlist.getId(), song.getId());
            }
            // Only this row is animated out; the rows after it shift up by one, so their adapter
            // positions change.
            notifyItemRemoved(position);

        }

        /**
         * Swaps the two positions instead of shifting the rows between them: moving 0 to 2 in [A,
         * B, C] gives [C, B, A]. Any out-of-range index makes the call do nothing. Only a playlist
         * writes the move to the store; favorites are reordered in memory until the next load.
         */
        public void moveSong(int i, int j) {
            if (i >= 0 && i < songs.size() && j >= 0 && j < songs.size()) {
                Collections.swap(songs, i, j);
                if (!favoritesMode) {
                    PlaylistStore.moveInPlaylist(getActivity().getContentResolver(), playlist.getId(), i, j);
                }
                notifyItemMoved(i, j);
            }
        }

        @Override
        public String getSectionText(int position) {
            // The section label is the title's first character; for example, "Yesterday" gives
            // "Y".
            return songs.get(position).getTitle().substring(0, 1);
        }
    }

    /**
     * Wires one row: tapping the info area plays the song, the delete button removes it, and
     * touching the reorder handle starts a drag.
     */
    class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {

        TextView titleView, artistView;
        ImageButton reorderButton;
        View itemView;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.title);
            artistView = (TextView) itemView.findViewById(R.id.artist);
            reorderButton = (ImageButton) itemView.findViewById(R.id.reorder_button);
            itemView.findViewById(R.id.song_info).setOnClickListener(this);
            itemView.findViewById(R.id.delete_button).setOnClickListener(this);
            reorderButton.setOnTouchListener(this);
            // Both icon buttons are tinted to the current theme when the holder is built.
            ThemeUtils.tintImageView(getActivity(), reorderButton);
            ThemeUtils.tintImageView(getActivity(), (ImageView) itemView.findViewById(R.id.delete_button));
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A row that is already leaving (a second quick tap on delete) has no position.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            switch (v.getId()) {
                case R.id.song_info:
                    playSongAt(position);
                    break;
                case R.id.delete_button:
                    adapter.removeSong(position);
                    break;
                default:
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch event on the handle starts a drag of this row; returning false leaves the
            // event unconsumed, so the button still handles it as well.
            recyclerView.startDrag(itemView);
            return false;
        }
    }
}
