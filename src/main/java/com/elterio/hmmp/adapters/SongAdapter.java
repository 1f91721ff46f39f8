/*
 * Binds songs to rows showing title, artist and formatted duration, indexed by position in the
 * list last passed to setSongs. The fast scroller's bubble shows the title's first letter through
 * SectionText. Taps go from each holder to the one listener set on the adapter, and getItem lets
 * that listener turn the reported position back into a Song.
 */
package com.elterio.hmmp.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elterio.hmmp.R;
import com.elterio.hmmp.helpers.AppUtils;
import com.elterio.hmmp.helpers.RecyclerViewInflater;
import com.elterio.hmmp.models.Song;
import com.elterio.hmmp.widgets.FastScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Song rows: title, artist and duration, in the order given to setSongs.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.ViewHolder>
        implements FastScroller.SectionIndexer {
    private List<Song> songs = new ArrayList<>();
    private ArtistAdapterCallbacks.ItemClickListener listener;

    public void setOnItemClickListener(ArtistAdapterCallbacks.ItemClickListener listener) {
        this.listener = listener;
    }

    public void setSongs(List<Song> songs) {
        // The caller's list is kept itself and all rows are redrawn. LoaderListFragment gives this
        // same list to its tap handler, so positions match on both sides.
        this.songs = songs;
        notifyDataSetChanged();
    }

    public Song getItem(int position) {
        return songs.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row takes its layout params from the RecyclerView; the cast requires the parent to
        // be one.
        View view = RecyclerViewInflater.inflateWithLayoutParams(
                LayoutInflater.from(parent.getContext()), R.layout.song_item,
                (RecyclerView) parent);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Song song = songs.get(position);
        holder.title.setText(song.getTitle());
        holder.artist.setText(song.getArtist());
        // The stored duration value goes to AppUtils.formatDuration unchanged.
        holder.duration.setText(AppUtils.formatDuration(song.getDuration()));
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public String getSectionText(int position) {
        // The bubble letter always comes from the title, whatever order the list is in.
        return SectionText.of(songs.get(position).getTitle());
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView artist;
        final TextView duration;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.song_title);
            artist = (TextView) itemView.findViewById(R.id.song_artist);
            duration = (TextView) itemView.findViewById(R.id.song_duration);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps with no listener are dropped, and the position can be NO_POSITION (-1) while
            // the data is changing.
            if (listener != null) {
                listener.onItemClick(getAdapterPosition(), v);
            }
        }
    }
}
