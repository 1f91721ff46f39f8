/*
 * Shows the device's audio genres as a list sorted by name, and opens a genre's songs when one is
 * tapped. onActivityCreated starts loader 0, and its callbacks query the media store for genre ids
 * and names, but only when the storage read permission is granted. The finished cursor becomes
 * Genre objects in the shared genres list, which is sorted and handed to the adapter. The click
 * listener reads that same list by position, so the list order and the adapter order must stay in
 * step.
 */
package com.elterio.hmmp.fragments;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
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
import com.elterio.hmmp.adapters.GenreAdapter;
import com.elterio.hmmp.helpers.AppUtils;
import com.elterio.hmmp.models.Genre;
import com.elterio.hmmp.widgets.FastScroller;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class GenreListFragment extends RefreshableFragment {

    private GenreAdapter adapter;
    /**
     * Only the id and name columns are read, and loadGenres finds both by column name in the
     * cursor.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Audio.Genres._ID,
            MediaStore.Audio.Genres.NAME
    };
    /**
     * Filled by loadGenres and read by the click listener by tapped position; the same instance is
     * handed to the adapter on each load.
     */
    private List<Genre> genres = new ArrayList<>();

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    Loader<Cursor> loader = null;
                    // Without the permission no loader is built and null is returned; this check
                    // runs again each time a loader is created.
                    if (AppUtils.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Uri baseUri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
                        // Selection, its arguments and the sort order are all null, so every genre
                        // comes back unordered; sorting happens in loadGenres.
                        loader = new CursorLoader(getActivity(), baseUri, PROJECTION, null, null, null);
                    }
                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    loadGenres(loader, data);
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {

                }


                private void loadGenres(Loader<Cursor> loader, Cursor cursor) {
                    // Cleared first so that a reload replaces the list instead of appending to it;
                    // a null or empty cursor leaves an empty list, which still reaches the adapter
                    // below.
                    genres.clear();
                    if (cursor != null && cursor.moveToFirst()) {
                        int idColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Genres._ID);
                        int nameColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Genres.NAME);

                        do {
                            long id = cursor.getLong(idColumnIndex);
                            String name = cursor.getString(nameColumnIndex);
                            Genre genre = new Genre(id, name);
                            genres.add(genre);
                        } while (cursor.moveToNext());
                        // Uses a Collator for the default locale at PRIMARY strength, which
                        // ignores case and accent differences, so "rock" and "Rock" compare equal
                        // and keep their cursor order, since Collections.sort is stable.
                        Collections.sort(genres, new Comparator<Genre>() {
                            public int compare(Genre genre1, Genre genre2) {
                                Collator collator = Collator.getInstance(Locale.getDefault());
                                collator.setStrength(Collator.PRIMARY);
                                return collator.compare(genre1.getName(), genre2.getName());
                            }
                        });
                    }
                    // Runs on every load, including an empty one, so the adapter shows the latest
                    // query result.
                    adapter.setGenres(genres);
                }
            };


    public static GenreListFragment newInstance() {
        GenreListFragment fragment = new GenreListFragment();
        return fragment;
    }

    @Override
    public void reload() {
        // Dropping the current loader makes initLoader call onCreateLoader again, which rechecks
        // the permission. (restartLoader throws on the null loader left without permission.)
        getLoaderManager().destroyLoader(0);
        getLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the one reload destroys and re-creates; initLoader reuses an existing
        // loader across configuration changes instead of querying again.
        getLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_genre_list, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Built here, before onActivityCreated starts the loader, so loadGenres finds it set.
        adapter = new GenreAdapter();
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);

        FastScroller fastScroller = (FastScroller) view.findViewById(R.id.fastscroller);
        fastScroller.setRecyclerView(recyclerView);
        // The adapter also acts as the section indexer that supplies the fast scroller's labels.
        fastScroller.setSectionIndexer(adapter);
        return view;
    }

    private ArtistAdapterCallbacks.ItemClickListener itemClickListener = new ArtistAdapterCallbacks.ItemClickListener() {

        @Override
        public void onItemClick(int position, View view) {
            // The position indexes the fragment's own genres list, the same sorted list the
            // adapter was given.
            Genre genre = genres.get(position);
            GenreSongsFragment songsListFragment = GenreSongsFragment.newInstance(genre);
            songsListFragment.setHeader(true, genre.getName());
            ((MainActivity) getActivity()).showFragment(songsListFragment);
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();

    }


}
