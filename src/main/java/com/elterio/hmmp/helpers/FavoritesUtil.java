/*
 * Stores and edits the favourite song ids in one private preferences file. Every change reads the
 * current set, edits a modifiable copy and writes the whole set back. FavoritesLoader reads the
 * same set with getIds on each load.
 */
package com.elterio.hmmp.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the favourite song ids as a string set in the app's own preferences file "favorites".
 * The methods are synchronized, so adds on a background thread and removes on the main thread do
 * not lose each other's changes.
 */
public class FavoritesUtil {
    private static final String PREFS_NAME = "favorites";
    /**
     * The single preference key holding the whole id set. Each id is stored as its decimal string.
     */
    private static final String KEY_IDS = "ids";

    public static synchronized void addToFavorites(Context context, long songId) {
        // This is a read-modify-write. Being synchronized keeps a second caller from reading
        // between this read and the save.
        Set<String> ids = getIds(context);
        // Adding an id that is already present leaves the set unchanged, so there are no
        // duplicates.
        ids.add(String.valueOf(songId));
        save(context, ids);
    }

    public static synchronized void removeFromFavorites(Context context, long songId) {
        Set<String> ids = getIds(context);
        // Removing an id that is not in the set changes nothing, but the set is still saved.
        ids.remove(String.valueOf(songId));
        save(context, ids);
    }

    /**
     * A modifiable copy, because the set returned by SharedPreferences must not be changed.
     */
    public static synchronized Set<String> getIds(Context context) {
        return new HashSet<>(prefs(context).getStringSet(KEY_IDS, new HashSet<String>()));
    }

    private static void save(Context context, Set<String> ids) {
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // getIds already sees the change.
        prefs(context).edit().putStringSet(KEY_IDS, ids).apply();
    }

    private static SharedPreferences prefs(Context context) {
        // Any Context reaches the same per-app file, because it goes through the application
        // context.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
