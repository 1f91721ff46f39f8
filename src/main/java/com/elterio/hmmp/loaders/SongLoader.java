/*
 * Base loader that turns rows of any media store audio uri into Song objects. Subclasses fix the
 * uri and id column in the constructor and can set a selection and sort order before loading. Each
 * start forces loadInBackground, which checks storage permission and then calls the static query.
 * query builds the projection, runs the content resolver query and maps rows by column index.
 */
package com.elterio.hmmp.loaders;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;

import com.elterio.hmmp.helpers.AppUtils;
import com.elterio.hmmp.models.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads songs from a media store audio uri. idColumn names the column holding the audio id:
 * _id for the media table, audio_id for playlist and genre members.
 */
public class SongLoader extends AsyncTaskLoader<List<Song>> {
    private final Uri uri;
    private final String idColumn;
    /**
     * selection and selectionArgs start as null, meaning no filter, and are replaced together
     * through setSelection.
     */
    private String selection;
    private String[] selectionArgs;
    /**
     * null leaves the order to the provider.
     */
    private String sortOrder;

    public SongLoader(Context context, Uri uri, String idColumn) {
        super(context);
        this.uri = uri;
        this.idColumn = idColumn;
    }

    public void setSelection(String selection, String[] selectionArgs) {
        // The clause and its arguments are stored together. The number of "?" in the clause must
        // equal the length of the array. FavoritesLoader calls this inside its own
        // loadInBackground, right before the query reads these fields.
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    protected void onStartLoading() {
        // Each start reloads, so changes to the media store or to the selection appear on the next
        // start.
        forceLoad();
    }

    @Override
    public List<Song> loadInBackground() {
        // A missing permission gives an empty list without touching the content resolver.
        if (!AppUtils.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return new ArrayList<>();
        }
        return query(getContext(), uri, idColumn, selection, selectionArgs, sortOrder);
    }

    /**
     * This is static and blocking, so other code can run the same query and mapping without a
     * loader. It must not run on the main thread.
     */
    public static List<Song> query(Context context, Uri uri, String idColumn, String selection,
                                   String[] selectionArgs, String sortOrder) {
        List<Song> songs = new ArrayList<>();
        // The id column comes first, so index 0 is always the audio id, whichever table the uri
        // names. The other columns keep the order that the mapping below reads.
        String[] projection = new String[]{idColumn, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, selection,
                selectionArgs, sortOrder);
        // A null cursor from the resolver yields the empty list.
        if (cursor == null) {
            return songs;
        }
        while (cursor.moveToNext()) {
            // Index 0 is the id, 1 the title, 2 the artist, 3 the album, 4 the album id, 5 the
            // duration and 6 the DATA file path, in the order of the Song constructor.
            songs.add(new Song(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getLong(4), cursor.getLong(5),
                    cursor.getString(6)));
        }
        // The cursor is closed after every row has been copied.
        cursor.close();
        return songs;
    }
}
