/*
 * Shows each playlist's name in the platform's one-line list row, in the order of the list last
 * given to setPlaylists. A click listener receives only a position, and getItem turns that
 * position back into its Playlist. No section indexer is offered, so this list has no
 * fast-scroller bubble.
 */
package com.elterio.hmmp.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elterio.hmmp.models.Playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of playlist names. A tap reports the row position to the click listener.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistHolder> {
    private List<Playlist> playlists = new ArrayList<>();
    private ArtistAdapterCallbacks.ItemClickListener listener;

    public void setOnItemClickListener(ArtistAdapterCallbacks.ItemClickListener listener) {
        this.listener = listener;
    }

    public void setPlaylists(List<Playlist> playlists) {
        // The list is held as given and every row is redrawn, so getItem positions refer to this
        // same list.
        this.playlists = playlists;
        notifyDataSetChanged();
    }

    public Playlist getItem(int position) {
        return playlists.get(position);
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public PlaylistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // simple_list_item_1 is a single TextView with the id android.R.id.text1, which the holder
        // looks up.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        return new PlaylistHolder(view);
    }

    @Override
    public void onBindViewHolder(PlaylistHolder holder, int position) {
        holder.name.setText(playlists.get(position).getName());
    }

    class PlaylistHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name;

        PlaylistHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(android.R.id.text1);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set a tap is ignored. The position can be NO_POSITION (-1) while
            // the data is changing.
            if (listener != null) {
                listener.onItemClick(getAdapterPosition(), v);
            }
        }
    }
}
