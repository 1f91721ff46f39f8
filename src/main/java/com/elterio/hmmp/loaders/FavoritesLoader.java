/*
 * Song loader that narrows the media table to the favourite ids before running SongLoader's query.
 * On each load it reads the id set from FavoritesUtil, builds a parameterised IN selection, stores
 * it with setSelection, and then calls the superclass load.
 */
package com.elterio.hmmp.loaders;

import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.elterio.hmmp.helpers.FavoritesUtil;
import com.elterio.hmmp.models.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Loads the favourite songs (FavoritesUtil's ids) from the media store, sorted by title. Ids of
 * songs no longer in the media store are skipped.
 */
public class FavoritesLoader extends SongLoader {

    public FavoritesLoader(Context context) {
        // Against the media table itself, the song id is the _ID column.
        super(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID);
        // The order is set once here and is reused by every load.
        setSortOrder(MediaStore.Audio.Media.TITLE);
    }

    /**
     * The ids are read on every load, so a restart picks up changes made since.
     */
    @Override
    public List<Song> loadInBackground() {
        Set<String> ids = FavoritesUtil.getIds(getContext());
        // With no favourites, no query is made and the list is empty.
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        // One "?" per id: "_id IN (?,?,?)".
        String marks = TextUtils.join(",", Collections.nCopies(ids.size(), "?"));
        // The selection must be set before super.loadInBackground reads it. The argument array has
        // one entry per "?" because both come from the same set, and the ids are bound as the
        // strings they are stored as.
        setSelection(MediaStore.Audio.Media._ID + " IN (" + marks + ")",
                ids.toArray(new String[ids.size()]));
        return super.loadInBackground();
    }
}
