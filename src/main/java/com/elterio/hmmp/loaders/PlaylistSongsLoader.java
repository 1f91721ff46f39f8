/*
 * Song loader that points SongLoader at one playlist's members table and orders the rows by their
 * play order.
 */
package com.elterio.hmmp.loaders;

import android.content.Context;
import android.provider.MediaStore;

/**
 * Loads the members of one media store playlist in play order.
 */
public class PlaylistSongsLoader extends SongLoader {

    public PlaylistSongsLoader(Context context, long playlistId) {
        // AUDIO_ID is the id column, so the Song ids are media audio ids that match the rest of
        // the app.
        super(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID);
        // Sorting by play order keeps the songs in the playlist's own sequence.
        setSortOrder(MediaStore.Audio.Playlists.Members.PLAY_ORDER);
    }
}
