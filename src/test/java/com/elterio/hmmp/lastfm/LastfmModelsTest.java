/*
 * Parses Last.fm album.getinfo and artist.getinfo style answers with a default Moshi instance into
 * AlbumResponse and ArtistResponse. Both answers share one image array, and the test checks the
 * scalar fields, plus the size and URL of entries picked by index.
 */
package com.elterio.hmmp.lastfm;

import static org.junit.Assert.assertEquals;

import com.squareup.moshi.Moshi;

import java.io.IOException;

import org.junit.Test;

/** Moshi reads Last.fm album.getinfo and artist.getinfo answers into the lastfm models. */
public class LastfmModelsTest {

    /**
     * Two entries in a fixed order, small then large; the "#text" key is what getUrl returns.
     */
    private static final String IMAGES = "\"image\":[{\"#text\":\"http://img/s.png\",\"size\":\"small\"},"
            + "{\"#text\":\"http://img/l.png\",\"size\":\"large\"}]";

    @Test
    public void moshiReadsAlbumAndArtist() throws IOException {
        Moshi moshi = new Moshi.Builder().build();
        AlbumResponse.Album album = moshi.adapter(AlbumResponse.class).fromJson(
                "{\"album\":{\"name\":\"Abbey Road\",\"artist\":\"The Band\",\"mbid\":\"m1\","
                        + IMAGES + ",\"listeners\":\"12\"}}").getAlbum();
        ArtistResponse.Artist artist = moshi.adapter(ArtistResponse.class).fromJson(
                "{\"artist\":{\"name\":\"The Band\"," + IMAGES + "}}").getArtist();

        assertEquals("Abbey Road", album.getName());
        assertEquals("The Band", album.getArtist());
        assertEquals("m1", album.getMbid());
        // Index 1 is the large entry, so the array order is kept when it is read.
        assertEquals("large", album.getImageList().get(1).getSize());
        assertEquals("http://img/l.png", album.getImageList().get(1).getUrl());
        assertEquals("The Band", artist.getName());
        assertEquals("http://img/s.png", artist.getImageList().get(0).getUrl());
    }
}
