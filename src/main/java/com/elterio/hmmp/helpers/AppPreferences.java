/*
 * Wraps the app's default SharedPreferences in typed getters and setters for sort orders, two
 * gradient toggles, a picked image path and a change flag. One shared instance is made by init and
 * returned by getInstance, which gives null until init has run, so init must be called first.
 * Every write uses apply, so a read right after sees the new value while the disk write may still
 * be pending.
 */
package com.elterio.hmmp.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {

    /**
     * Set only by init; a second init replaces it, and objects made with the public constructor
     * are separate but read the same preferences.
     */
    private static AppPreferences instance = null;
    private SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new AppPreferences(context);
    }
    /**
     * Sort orders are stored as plain strings under separate keys; the getters fall back to
     * "title_key", "artist_key" and "album_key" when nothing was saved.
     */
    public void setSongSortOrder(String order) {
        putString("song_sort_order", order);
    }

    /**
     * Shared by the sort-order setters; storing null removes the key, so the matching getter
     * returns its default again.
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void setGradientChecked(boolean checked) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("gradient_checked", checked);
        editor.apply();
    }

    public String getSongSortOrder() {
        return prefs.getString("song_sort_order", "title_key");
    }

    public void setArtistSortOrder(String order) {
        putString("artist_sort_order", order);
    }

    public void setUcropGradientChecked(boolean checked) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ucrop_gradient_checked", checked);
        editor.apply();
    }

    public String getArtistSortOrder() {
        return prefs.getString("artist_sort_order", "artist_key");
    }

    public void setAlbumSortOrder(String order) {
        putString("album_sort_order", order);
    }

    public String getAlbumSortOrder() {
        return prefs.getString("album_sort_order", "album_key");
    }

    public void setImagePath(String path) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("image_path", path);
        editor.apply();
    }

    public String getImagePath() {
        // Null means no image path has been saved, and callers must handle that.
        return prefs.getString("image_path", null);
    }

    public boolean isGradientChecked() {
        return prefs.getBoolean("gradient_checked", false);
    }

    /**
     * Marks a gradient change for the main screen to pick up.
     */
    public void setChanged(boolean changed) {
        prefs.edit().putBoolean("changed", changed).apply();
    }

    /**
     * Reads the flag written by setChanged; it stays true until something writes false.
     */
    public boolean isChanged() {
        return prefs.getBoolean("changed", false);
    }

    public boolean isUcropGradientChecked() {
        return prefs.getBoolean("ucrop_gradient_checked", false);
    }
}
