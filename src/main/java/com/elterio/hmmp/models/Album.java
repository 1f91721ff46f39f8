/*
 * Immutable value for one media store album row. AlbumLoader builds it from the albums table, and
 * GenreManager uses its id to match songs.
 */
package com.elterio.hmmp.models;

public class Album {
    /**
     * The media store album id, which GenreManager compares with each song's ALBUM_ID.
     */
    private final long id;
    private final String name;
    private final String artist;
    /**
     * Filled from the albums table's FIRST_YEAR column.
     */
    private final int year;
    /**
     * Filled from NUMBER_OF_SONGS.
     */
    private final int trackCount;

    public Album(long id, String name, String artist, int year, int trackCount) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.year = year;
        this.trackCount = trackCount;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public int getYear() {
        return year;
    }

    public int getTrackCount() {
        return trackCount;
    }
}
