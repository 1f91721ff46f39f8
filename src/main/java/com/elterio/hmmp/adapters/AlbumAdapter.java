package com.elterio.hmmp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elterio.hmmp.R;
import com.elterio.hmmp.helpers.RecyclerViewInflater;
import com.elterio.hmmp.imageloader.AlbumArtLoader;
import com.elterio.hmmp.imageloader.ImageViewForLoader;
import com.elterio.hmmp.models.Album;
import com.elterio.hmmp.widgets.FastScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Album grid cells: the art (or the placeholder), the name over it and the artist below.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder>
        implements FastScroller.SectionIndexer {
    private final AlbumArtLoader artLoader;
    private List<Album> albums = new ArrayList<>();
    private ArtistAdapterCallbacks.ItemClickListener listener;

    public AlbumAdapter(Context context) {
        artLoader = new AlbumArtLoader(context).withFallback();
    }

    public void setOnItemClickListener(ArtistAdapterCallbacks.ItemClickListener listener) {
        this.listener = listener;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    public Album getItem(int position) {
        return albums.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = RecyclerViewInflater.inflateWithLayoutParams(
                LayoutInflater.from(parent.getContext()), R.layout.album_item,
                (RecyclerView) parent);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Album album = albums.get(position);
        holder.name.setText(album.getName());
        holder.artist.setText(album.getArtist());
        artLoader.withAlbumId(album.getId()).into(holder.art);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public String getSectionText(int position) {
        return SectionText.of(albums.get(position).getName());
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageViewForLoader art;
        final TextView name;
        final TextView artist;

        ViewHolder(View itemView) {
            super(itemView);
            art = (ImageViewForLoader) itemView.findViewById(R.id.album_art);
            name = (TextView) itemView.findViewById(R.id.album_name);
            artist = (TextView) itemView.findViewById(R.id.album_artist);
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
