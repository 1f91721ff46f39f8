/*
 * Writes album-level tags onto the media store rows of the songs in an album. It parses the year
 * first and returns before any write if that fails. It then builds one set of column values and
 * applies it with a single content resolver update, matched on the album id.
 */
package com.elterio.hmmp.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import com.elterio.hmmp.models.Album;

import java.util.HashMap;

/**
 * Writes tags to the media store.
 */
public class GenreManager {

    /**
     * Writes the album name, artist and year of tags (keys "album_name", "artist_name", "year") to
     * every song of the album. Returns false when the year is not a number or no song was written.
     * Runs on a background thread.
     */
    public static boolean updateAlbumTags(Context context, Album album,
                                          HashMap<String, String> tags) {
        int year;
        try {
            // Spaces around the number are allowed, so " 1999 " becomes 1999. A value such as
            // "n/a" returns false and nothing is written.
            year = Integer.parseInt(tags.get("year").trim());
        } catch (NumberFormatException e) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.ALBUM, tags.get("album_name"));
        values.put(MediaStore.Audio.Media.ARTIST, tags.get("artist_name"));
        values.put(MediaStore.Audio.Media.YEAR, year);

        // The selection matches every audio row whose ALBUM_ID equals the album's id, so all of
        // its songs get the same values in one call. The album id is passed as a bound argument.
        int updated = context.getContentResolver().update(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Media.ALBUM_ID + " = ?",
                new String[]{String.valueOf(album.getId())});
        // update returns the number of rows changed. An album whose id matches no rows gives 0,
        // and so false.
        return updated > 0;
    }
}
