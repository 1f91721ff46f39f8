/*
 * Immutable value built by SongLoader.query. All fields are set once in the constructor and only
 * read afterwards.
 */
package com.elterio.hmmp.models;

/**
 * One audio row of the media store.
 */
public class Song {
    /**
     * Always the media audio id, even when the row came from a playlist or genre members table.
     */
    private final long id;
    private final String title;
    private final String artist;
    private final String album;
    /**
     * The media store album id, the same value as Album's id.
     */
    private final long albumId;
    /**
     * Read from the DURATION column as a long, in milliseconds.
     */
    private final long duration;
    /**
     * The DATA column, which is the file path of the audio.
     */
    private final String path;

    public Song(long id, String title, String artist, String album, long albumId, long duration,
                String path) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.albumId = albumId;
        this.duration = duration;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public long getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }
}
