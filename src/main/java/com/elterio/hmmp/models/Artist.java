/*
 * Immutable value for one media store artist row, built by ArtistLoader.
 */
package com.elterio.hmmp.models;

public class Artist {
    private final long id;
    private final String name;
    /**
     * Filled from NUMBER_OF_ALBUMS.
     */
    private final int albumCount;
    /**
     * Filled from NUMBER_OF_TRACKS.
     */
    private final int trackCount;

    public Artist(long id, String name, int albumCount, int trackCount) {
        this.id = id;
        this.name = name;
        this.albumCount = albumCount;
        this.trackCount = trackCount;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public int getTrackCount() {
        return trackCount;
    }
}
