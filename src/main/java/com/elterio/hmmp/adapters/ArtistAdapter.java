package com.elterio.hmmp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elterio.hmmp.R;
import com.elterio.hmmp.helpers.RecyclerViewInflater;
import com.elterio.hmmp.models.Artist;
import com.elterio.hmmp.widgets.FastScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Artist rows: the name and the album and song counts, in the order given to setArtists.
 */
public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ViewHolder>
        implements FastScroller.SectionIndexer {
    private final Context context;
    private List<Artist> artists = new ArrayList<>();
    private ArtistAdapterCallbacks.ItemClickListener listener;

    public ArtistAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(ArtistAdapterCallbacks.ItemClickListener listener) {
        this.listener = listener;
    }

    public void setArtists(List<Artist> artists) {
        this.artists = artists;
        notifyDataSetChanged();
    }

    public Artist getItem(int position) {
        return artists.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = RecyclerViewInflater.inflateWithLayoutParams(
                LayoutInflater.from(context), R.layout.artist_item, (RecyclerView) parent);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Artist artist = artists.get(position);
        holder.name.setText(artist.getName());
        holder.counts.setText(context.getString(R.string.library_artist_counts,
                artist.getAlbumCount(), artist.getTrackCount()));
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    @Override
    public String getSectionText(int position) {
        return SectionText.of(artists.get(position).getName());
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name;
        final TextView counts;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.artist_name);
            counts = (TextView) itemView.findViewById(R.id.artist_counts);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(getAdapterPosition(), v);
            }
        }
    }
}
