/*
 * Song loader that points SongLoader at the members table of one genre, with no selection and no
 * sort order of its own.
 */
package com.elterio.hmmp.loaders;

import android.content.Context;
import android.provider.MediaStore;

/**
 * Loads the songs of one genre from its media store members table.
 */
public class GenreSongLoader extends SongLoader {

    public GenreSongLoader(Context context, long genreId) {
        // AUDIO_ID is read as the id column, so each Song carries the media audio id rather than
        // the member row's id.
        super(context, MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                MediaStore.Audio.Genres.Members.AUDIO_ID);
    }
}
