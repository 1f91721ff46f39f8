/*
 * Background loader that queries the media store albums table and maps each row to an Album. It is
 * started through the LoaderManager. Each start forces a fresh query, which can be filtered to one
 * artist and ordered by the sort order given at construction. Without storage permission, or when
 * the query returns no cursor, it returns an empty list rather than failing.
 */
package com.elterio.hmmp.loaders;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;

import com.elterio.hmmp.helpers.AppUtils;
import com.elterio.hmmp.models.Album;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads media store albums: all of them, or those of one artist. The sort order is an ORDER BY
 * over MediaStore.Audio.Albums columns, e.g. "album_key DESC".
 */
public class AlbumLoader extends AsyncTaskLoader<List<Album>> {
    /**
     * The column order here is the index order read in loadInBackground: 0 id, 1 name, 2 artist, 3
     * year, 4 song count. Reordering this array would shift the fields passed to Album.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Audio.Albums._ID,
            MediaStore.Audio.Albums.ALBUM,
            MediaStore.Audio.Albums.ARTIST,
            MediaStore.Audio.Albums.FIRST_YEAR,
            MediaStore.Audio.Albums.NUMBER_OF_SONGS
    };
    private final String artist;
    /**
     * This is passed straight to the query. When it is null, the provider picks its own order.
     */
    private final String sortOrder;

    /**
     * A null artist loads every album.
     */
    public AlbumLoader(Context context, String artist, String sortOrder) {
        super(context);
        this.artist = artist;
        this.sortOrder = sortOrder;
    }

    @Override
    protected void onStartLoading() {
        // This forces a new query on every start and keeps no cached result, so returning to the
        // screen reloads the albums.
        forceLoad();
    }

    @Override
    public List<Album> loadInBackground() {
        List<Album> albums = new ArrayList<>();
        // The permission is checked before querying. Without it the result is an empty list, so
        // the screen shows no albums instead of failing.
        if (!AppUtils.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return albums;
        }
        String selection = null;
        String[] selectionArgs = null;
        if (artist != null) {
            // This is an exact match on the artist column, bound as an argument, so names with
            // quotes need no escaping.
            selection = MediaStore.Audio.Albums.ARTIST + " = ?";
            selectionArgs = new String[]{artist};
        }
        Cursor cursor = getContext().getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, PROJECTION, selection,
                selectionArgs, sortOrder);
        // The content resolver can return null. In that case the empty list is returned.
        if (cursor == null) {
            return albums;
        }
        while (cursor.moveToNext()) {
            // The indices follow PROJECTION.
            albums.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                    cursor.getInt(3), cursor.getInt(4)));
        }
        // The cursor is closed only on this path, after all rows are copied into Album objects.
        cursor.close();
        return albums;
    }
}
