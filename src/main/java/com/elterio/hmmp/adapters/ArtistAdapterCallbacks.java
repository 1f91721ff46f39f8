/*
 * Declares the callback through which the list adapters pass a tapped row's adapter position and
 * that row's view.
 */
package com.elterio.hmmp.adapters;

import android.view.View;

/**
 * Row clicks of the list adapters.
 */
public class ArtistAdapterCallbacks {

    public interface ItemClickListener {
        void onItemClick(int position, View view);
    }
}
