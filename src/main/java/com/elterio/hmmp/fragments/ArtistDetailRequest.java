/*
 * Builds one artist's screen from artist fields stored in its arguments. The name is shown in a
 * header, and an AlbumsFragment for that artist sits in a child container. onCreate rebuilds the
 * Artist from the arguments, which must happen before onCreateView reads its name.
 */
package com.elterio.hmmp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elterio.hmmp.R;
import com.elterio.hmmp.models.Artist;

/**
 * One artist's screen: the artist's name above a grid of that artist's albums.
 */
public class ArtistDetailRequest extends Fragment {
    private Artist artist;

    public static ArtistDetailRequest newInstance(Artist artist) {
        Bundle args = new Bundle();
        // Each field is stored on its own so the Artist can be rebuilt when the fragment is
        // recreated, when only its arguments survive.
        args.putLong("artist_id", artist.getId());
        args.putString("artist_name", artist.getName());
        args.putInt("album_count", artist.getAlbumCount());
        args.putInt("track_count", artist.getTrackCount());
        ArtistDetailRequest fragment = new ArtistDetailRequest();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        artist = new Artist(args.getLong("artist_id"), args.getString("artist_name"),
                args.getInt("album_count"), args.getInt("track_count"));
        // A restored child manager brings its AlbumsFragment back by itself.
        if (savedInstanceState == null) {
            // The child is added before this fragment's view exists; the child manager puts its
            // view into albums_container once the layout is inflated.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.albums_container, AlbumsFragment.newInstance(artist))
                    .commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist_detail, container, false);
        ((TextView) view.findViewById(R.id.artist_name)).setText(artist.getName());
        return view;
    }
}
