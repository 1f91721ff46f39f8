/*
 * Shows songs in a one-column list with an optional title header, fed by loader callbacks that
 * createLoaderCallbacks builds in onCreate. Loaded songs pass through setSongs, which keeps them
 * for the tap handler and gives the same list to the adapter. That way a tapped position indexes
 * the very list MainActivity.playListAt receives. The loader starts in onActivityCreated and
 * restarts on reload, and the sort menu stores a new order in AppPreferences before reloading.
 */
package com.elterio.hmmp.fragments;

import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elterio.hmmp.MainActivity;
import com.elterio.hmmp.R;
import com.elterio.hmmp.adapters.ArtistAdapterCallbacks;
import com.elterio.hmmp.adapters.SongAdapter;
import com.elterio.hmmp.helpers.AppPreferences;
import com.elterio.hmmp.loaders.SongLoader;
import com.elterio.hmmp.models.Song;
import com.elterio.hmmp.widgets.FastScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of songs; a tap plays the list from that row. newInstance() is the titles tab: every
 * song in AppPreferences' song sort order, with a sort menu. Subclasses load other songs by
 * overriding createLoaderCallbacks, whose results go to setSongs.
 */
public class LoaderListFragment extends RefreshableFragment {
    /**
     * Only the titles tab gets the sort menu; subclasses are built without this argument.
     */
    private static final String ARG_SORT_MENU = "sort_menu";

    private SongAdapter adapter;
    /**
     * The list the adapter shows, kept here so a tap can hand it to MainActivity.
     */
    private List<Song> songs = new ArrayList<>();
    private TextView headerView;
    /**
     * The header starts hidden until setHeader says otherwise.
     */
    private boolean showHeader = false;
    private String headerTitle;
    /**
     * Set in onCreate. reload and onActivityCreated both use it, so neither may run before
     * onCreate.
     */
    private LoaderManager.LoaderCallbacks<List<Song>> loaderCallbacks;

    private ArtistAdapterCallbacks.ItemClickListener itemClickListener =
            new ArtistAdapterCallbacks.ItemClickListener() {
                // MainActivity gets the whole list with the tapped index, not a single song. The
                // cast requires the host activity to be MainActivity.
                @Override
                public void onItemClick(int position, View view) {
                    ((MainActivity) getActivity()).playListAt(songs, position);
                }
            };

    public static LoaderListFragment newInstance() {
        Bundle args = new Bundle();
        // Only this factory sets the flag, so a plain constructor call or a subclass gets no sort
        // menu.
        args.putBoolean(ARG_SORT_MENU, true);
        LoaderListFragment fragment = new LoaderListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The titles tab's callbacks: all media store songs in the stored song sort order.
     */
    protected LoaderManager.LoaderCallbacks<List<Song>> createLoaderCallbacks() {
        return new LoaderManager.LoaderCallbacks<List<Song>>() {
            @Override
            public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
                SongLoader loader = new SongLoader(getActivity(),
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID);
                // The order is read each time a loader is created, so a reload after
                // setSongSortOrder applies the new order.
                loader.setSortOrder(AppPreferences.getInstance().getSongSortOrder());
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {
                // Goes through setSongs so the tap handler and the adapter share one list.
                setSongs(data);
            }

            @Override
            public void onLoaderReset(Loader<List<Song>> loader) {
            }
        };
    }

    public void setSongs(List<Song> songs) {
        this.songs = songs;
        // adapter is created in onCreateView, so this call requires the view to exist.
        adapter.setSongs(songs);
    }

    /**
     * May be called before the view exists; the header is applied when it is created.
     */
    public void setHeader(boolean show, String title) {
        showHeader = show;
        headerTitle = title;
        // Without a view only the fields change; onCreateView applies them later.
        if (headerView != null) {
            applyHeader();
        }
    }

    private void applyHeader() {
        headerView.setText(headerTitle);
        // GONE also removes the header's space from the layout, unlike INVISIBLE.
        headerView.setVisibility(showHeader ? View.VISIBLE : View.GONE);
    }

    @Override
    public void reload() {
        // Restarting creates the loader anew through the same callbacks, with a freshly read sort
        // order.
        getLoaderManager().restartLoader(0, null, loaderCallbacks);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Arguments may be null for subclasses or direct construction, which means no sort menu.
        setHasOptionsMenu(args != null && args.getBoolean(ARG_SORT_MENU));
        // Called here so a subclass's override supplies the callbacks before onActivityCreated
        // starts the loader.
        loaderCallbacks = createLoaderCallbacks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_song_list, container, false);

        headerView = (TextView) view.findViewById(R.id.header);
        // Applies whatever setHeader stored, including calls made before the view existed.
        applyHeader();

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SongAdapter();
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);

        FastScroller fastScroller = (FastScroller) view.findViewById(R.id.fastscroller);
        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setSectionIndexer(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the adapter exists when the first load finishes.
        getLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.song_sort_by, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_sort_by_az:
                // "title_key" is a media store sort clause that sorts titles A to Z; a trailing
                // DESC reverses it.
                AppPreferences.getInstance().setSongSortOrder("title_key");
                reload();
                return true;
            case R.id.menu_sort_by_za:
                AppPreferences.getInstance().setSongSortOrder("title_key DESC");
                reload();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
