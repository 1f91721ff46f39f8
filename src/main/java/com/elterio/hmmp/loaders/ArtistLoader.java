/*
 * Background loader that queries the media store artists table and maps each row to an Artist. The
 * sort order is mutable. setSortOrder has to be called before the loader starts, or before the
 * next start, for the new order to take effect. Each start forces a fresh query. Missing storage
 * permission or a null cursor gives an empty list.
 */
package com.elterio.hmmp.loaders;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;

import com.elterio.hmmp.helpers.AppUtils;
import com.elterio.hmmp.models.Artist;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the media store artists in the order given to setSortOrder (an ORDER BY over
 * MediaStore.Audio.Artists columns, e.g. "artist_key DESC" or "number_of_tracks DESC").
 */
public class ArtistLoader extends AsyncTaskLoader<List<Artist>> {
    /**
     * Index order used in loadInBackground: 0 id, 1 name, 2 album count, 3 track count.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Audio.Artists._ID,
            MediaStore.Audio.Artists.ARTIST,
            MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
            MediaStore.Audio.Artists.NUMBER_OF_TRACKS
    };
    /**
     * This stays null until setSortOrder is called. A null order lets the provider choose.
     */
    private String sortOrder;

    public ArtistLoader(Context context) {
        super(context);
    }

    public void setSortOrder(String sortOrder) {
        // Only stored. It applies to the next query, not to one already running.
        this.sortOrder = sortOrder;
    }

    @Override
    protected void onStartLoading() {
        // Every start queries again, which also picks up a sort order set since the last load.
        forceLoad();
    }

    @Override
    public List<Artist> loadInBackground() {
        List<Artist> artists = new ArrayList<>();
        // The result is empty rather than an error when storage cannot be read.
        if (!AppUtils.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return artists;
        }
        // There is no selection, so every artist is returned.
        Cursor cursor = getContext().getContentResolver().query(
                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, PROJECTION, null, null, sortOrder);
        if (cursor == null) {
            return artists;
        }
        while (cursor.moveToNext()) {
            // The indices follow PROJECTION.
            artists.add(new Artist(cursor.getLong(0), cursor.getString(1), cursor.getInt(2),
                    cursor.getInt(3)));
        }
        cursor.close();
        return artists;
    }
}
