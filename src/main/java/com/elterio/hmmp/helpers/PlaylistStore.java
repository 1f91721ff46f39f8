/*
 * Edits MediaStore audio playlists on external storage through a ContentResolver: create a
 * playlist, append one song or a whole album, move a member, and remove a song. Appended members
 * get play orders from the current member count plus one onward, so they land after the existing
 * ones. The id arguments are playlist row IDs, used to build the members URI.
 */
package com.elterio.hmmp.helpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class PlaylistStore {

    /**
     * Queries count(*) as the only column, so the first column of the first row is the member
     * count; this relies on the query returning a cursor with one row.
     */
    private static int countPlaylistMembers(ContentResolver resolver, Uri playlist) {
        String[] columns = new String[]{"count(*)"};
        Cursor cursor = resolver.query(playlist, columns, null, null, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public static Uri createPlaylist(ContentResolver resolver, String name) {
        //insert into MediaStore
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Audio.Playlists.NAME, name);
        // Returns the URI the provider gives for the new playlist row.
        return resolver.insert(uri, cv);
    }

    public static void addToPlaylist(ContentResolver resolver, long id, long audio_id) {
        Uri playlist = MediaStore.Audio.Playlists.Members
                .getContentUri("external", id);
        // Play order is 1-based here: a playlist with 4 members gets the new song at 5, and an
        // empty one gets 1.
        int p = countPlaylistMembers(resolver, playlist) + 1;
        insertMember(resolver, playlist, audio_id, p);
    }

    private static void insertMember(ContentResolver resolver,
                                     Uri playlist, long audio_id, int pOrder) {
        ContentValues vals = new ContentValues();
        vals.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, pOrder);
        vals.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audio_id);
        resolver.insert(playlist, vals);
    }

    public static boolean moveInPlaylist(ContentResolver resolver, long id, int from, int to) {
        Uri base = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
        // The member's current position goes in the path, and move=true makes the provider move
        // that member to play order `to`, the same URI form the platform's
        // Playlists.Members.moveItem builds; the updated row count tells whether anything moved.
        Uri uri = base.buildUpon().appendEncodedPath(String.valueOf(from))
                .appendQueryParameter("move", "true").build();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, to);

        int affected = resolver.update(uri, values, null, null);
        return affected != 0;
    }

    public static void addAlbumToPlaylist(ContentResolver resolver,
                                          long id, long album_id) {
        String[] projection = new String[]{MediaStore.Audio.Media._ID};
        Uri playlist = MediaStore.Audio.Playlists.Members
                .getContentUri("external", id);
        int numlist = countPlaylistMembers(resolver, playlist);

        // Orders continue from the current count; for example, with 3 members, an album of 2 songs
        // gets 4 and 5.
        int order = numlist + 1;

        // The album ID, a long, goes straight into the selection; with no sort order given, songs
        // come in the provider's default order.
        Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media.ALBUM_ID + " = " + album_id,
                null, null);

        if (c != null && c.moveToFirst()) {
            do {
                insertMember(resolver, playlist, c.getInt(0), order++);
            } while (c.moveToNext());
        }
        // Closes the cursor also when the query returned no rows.
        if (c != null) {
            c.close();
        }
    }

    public static void removeFromPlaylist(ContentResolver resolver, long id, long mediaID) {
        // Deletes every member row with this audio ID, so a song added twice is removed from both
        // places.
        resolver.delete(MediaStore.Audio.Playlists.Members.getContentUri("external", id),
                MediaStore.Audio.Playlists.Members.AUDIO_ID + " = " + mediaID, null);
    }

}
