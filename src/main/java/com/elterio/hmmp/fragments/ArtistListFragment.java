/*
 * Shows artists in a vertical list whose order the user picks from the options menu. A chosen
 * order is saved in AppPreferences, then reload restarts loader 0 so onCreateLoader builds a fresh
 * ArtistLoader with that order. Each result fills the adapter and decides whether the fast
 * scroller shows section bubbles. Tapping a row replaces this fragment with that artist's detail
 * view. initLoader is called in onActivityCreated, after onCreateView has made the adapter that
 * the load callback fills.
 */
package com.elterio.hmmp.fragments;

import android.os.Bundle;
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

import com.elterio.hmmp.R;
import com.elterio.hmmp.adapters.ArtistAdapter;
import com.elterio.hmmp.adapters.ArtistAdapterCallbacks.ItemClickListener;
import com.elterio.hmmp.loaders.ArtistLoader;
import com.elterio.hmmp.models.Artist;
import com.elterio.hmmp.helpers.ActivityNavigator;
import com.elterio.hmmp.helpers.AppPreferences;
import com.elterio.hmmp.widgets.FastScroller;

import java.util.List;

public class ArtistListFragment extends RefreshableFragment {
    private ArtistAdapter adapter;

    private FastScroller fastScroller;

    /**
     * Whether the fast scroller is attached to the list; when false, onCreateView hides it
     * instead.
     */
    private boolean showFastScroller = true;

    private LoaderManager.LoaderCallbacks<List<Artist>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<Artist>>() {
        // Not part of LoaderCallbacks; onLoadFinished forwards here. Only the two artist_key
        // orders turn bubbles on, so for example number_of_tracks DESC hides them.
        public void onArtistsLoaded(Loader<List<Artist>> loader, List<Artist> data) {
            adapter.setArtists(data);

            // Section bubbles are only shown for alphabetical ordering
            String sortOrder = AppPreferences.getInstance().getArtistSortOrder();
            showBubble = "artist_key".equals(sortOrder)
                    || "artist_key DESC".equals(sortOrder);
            // fastScroller is null until onCreateView runs, so the flag is also kept in showBubble
            // for onCreateView to apply later.
            if (fastScroller != null) {
                fastScroller.setShowBubble(showBubble);
            }
        }

        @Override
        public Loader<List<Artist>> onCreateLoader(int id, Bundle data) {
            // The sort order is read when the loader is created, so a new order only takes effect
            // after reload restarts the loader.
            ArtistLoader loader = new ArtistLoader(getActivity());
            loader.setSortOrder(AppPreferences.getInstance().getArtistSortOrder());
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<List<Artist>> loader) {
        }

        @Override
        public void onLoadFinished(Loader<List<Artist>> loader, List<Artist> data) {
            onArtistsLoaded(loader, data);
        }
    };

    /**
     * Maps the clicked position back to its Artist through the adapter and navigates to that
     * artist's detail request, passing this fragment as the one being replaced.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(int position, View view) {
            ArtistDetailRequest request = ArtistDetailRequest.newInstance(adapter
                    .getItem(position));
            ActivityNavigator.replaceFragmentWithTransition(getActivity(),
                    ArtistListFragment.this, request);
        }
    };

    /**
     * Starts true, so bubbles are shown until the first load applies the saved sort order.
     */
    private boolean showBubble = true;

    public static ArtistListFragment newInstance() {
        return new ArtistListFragment();
    }

    @Override
    public void reload() {
        // restartLoader discards loader 0 and calls onCreateLoader again, which picks up any new
        // sort order; initLoader would keep the old loader.
        getLoaderManager().restartLoader(0, null, loaderCallbacks);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLoader reuses loader 0 if it already exists, for example after a configuration
        // change, instead of loading again.
        getLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and the sort menu never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.artist_sort_by, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_artist_list, container, false);

        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new ArtistAdapter(getActivity());
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);

        // The saved flag can only switch the scroller on: the result is true if either it or the
        // current field is true.
        if (savedInstanceState != null) {
            showFastScroller = savedInstanceState.getBoolean("fastscroller") ||
                    showFastScroller;
        }

        fastScroller = (FastScroller) layout.findViewById(R.id.fastscroller);
        // Applied before any data arrives; onArtistsLoaded updates it once the sort order of the
        // loaded list is known.
        fastScroller.setShowBubble(showBubble);
        if (showFastScroller) {
            fastScroller.setRecyclerView(recyclerView);
            // The adapter also serves as the section indexer, so the scroller's sections come from
            // the same list it displays.
            fastScroller.setSectionIndexer(adapter);
        } else {
            fastScroller.setVisibility(View.GONE);
        }

        return layout;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppPreferences appPreferences = AppPreferences.getInstance();
        // Each sort item saves the order string that ArtistLoader receives, then reloads; any
        // other item only reaches the superclass call below.
        switch (item.getItemId()) {
            case R.id.menu_sort_by_az:
                appPreferences.setArtistSortOrder("artist_key");
                reload();
                break;
            case R.id.menu_sort_by_za:
                appPreferences.setArtistSortOrder("artist_key DESC");
                reload();
                break;
            case R.id.menu_sort_by_number_of_songs:
                appPreferences.setArtistSortOrder("number_of_tracks DESC");
                reload();
                break;
            case R.id.menu_sort_by_number_of_albums:
                appPreferences.setArtistSortOrder("number_of_albums DESC");
                reload();
                break;
        }

        // Reached for every item, including handled sort items, so the superclass result is what
        // gets reported.
        return super.onOptionsItemSelected(item);
    }
}
