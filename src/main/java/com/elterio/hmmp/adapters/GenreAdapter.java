/*
 * Binds genres to RecyclerView rows that show each genre's name, and gives the fast scroller the
 * name's first letter as its bubble text. setGenres swaps in a whole new list and redraws every
 * row. Each holder sends taps, with the row's adapter position, to the one listener set on the
 * adapter.
 */
package com.elterio.hmmp.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elterio.hmmp.R;
import com.elterio.hmmp.helpers.RecyclerViewInflater;
import com.elterio.hmmp.models.Genre;
import com.elterio.hmmp.widgets.FastScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Genre rows in the order given to setGenres; row positions index that same list.
 */
public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.ViewHolder>
        implements FastScroller.SectionIndexer {
    private List<Genre> genres = new ArrayList<>();
    private ArtistAdapterCallbacks.ItemClickListener listener;

    public void setOnItemClickListener(ArtistAdapterCallbacks.ItemClickListener listener) {
        this.listener = listener;
    }

    public void setGenres(List<Genre> genres) {
        // The caller's list is kept itself, not copied, so changes the caller makes to it later
        // show only after another notify.
        this.genres = genres;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The RecyclerView is used as the parent so the row gets fitting layout params; the cast
        // requires this adapter to be attached to a RecyclerView.
        View view = RecyclerViewInflater.inflateWithLayoutParams(
                LayoutInflater.from(parent.getContext()), R.layout.genre_item,
                (RecyclerView) parent);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(genres.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return genres.size();
    }

    @Override
    public String getSectionText(int position) {
        return SectionText.of(genres.get(position).getName());
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.genre_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps made before a listener is set are dropped.
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the data is
                // changing, and that value is passed on as is.
                listener.onItemClick(getAdapterPosition(), v);
            }
        }
    }
}
