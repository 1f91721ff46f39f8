/*
 * Lists the songs of one genre, sorted by title, through loader callbacks handed to
 * LoaderListFragment via createLoaderCallbacks. The genre id travels in the arguments set by
 * newInstance and is read in onCreate, then onCreateLoader passes it to GenreSongLoader. While
 * attached, the host MainActivity is switched into ad layout mode with its drawer locked closed;
 * onDetach undoes both.
 */
package com.elterio.hmmp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;

import com.elterio.hmmp.MainActivity;
import com.elterio.hmmp.loaders.GenreSongLoader;
import com.elterio.hmmp.models.Genre;
import com.elterio.hmmp.models.Song;

import java.util.List;

public class GenreSongsFragment extends LoaderListFragment {
    private MainActivity mainActivity;

    /**
     * Stays 0 when the fragment was created without arguments.
     */
    private long genreId;

    private LoaderManager.LoaderCallbacks<List<Song>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<Song>>() {
        // Forwarded from onLoadFinished; hands the list to the inherited setSongs.
        public void onSongsLoaded(Loader<List<Song>> loader, List<Song> data) {
            setSongs(data);
        }

        @Override
        public Loader<List<Song>> onCreateLoader(int id, Bundle data) {
            GenreSongLoader loader = new GenreSongLoader(getActivity(), genreId);
            loader.setSortOrder("title");
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<List<Song>> loader) {
        }

        @Override
        public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {
            onSongsLoaded(loader, data);
        }
    };

    public static GenreSongsFragment newInstance(Genre genre) {
        Bundle args = new Bundle();
        args.putLong("genre_id", genre.getId());
        GenreSongsFragment fragment = new GenreSongsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected LoaderManager.LoaderCallbacks<List<Song>> createLoaderCallbacks() {
        return loaderCallbacks;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Any host other than MainActivity fails attach with a new ClassCastException carrying the
        // activity's description.
        try {
            mainActivity = (MainActivity) activity;
            mainActivity.setAdLayoutMode(true);
            mainActivity.getDrawerLayout().setDrawerLockMode(
                    DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            genreId = args.getLong("genre_id");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Uses the mainActivity stored in onAttach to restore normal layout and unlock the drawer.
        mainActivity.setAdLayoutMode(false);
        mainActivity.getDrawerLayout().setDrawerLockMode(
                DrawerLayout.LOCK_MODE_UNLOCKED);
    }
}
