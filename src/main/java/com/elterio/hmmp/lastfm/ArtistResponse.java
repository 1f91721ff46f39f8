/*
 * Maps an artist lookup JSON response through Moshi into an artist's name, mbid and image list.
 */
package com.elterio.hmmp.lastfm;

import com.squareup.moshi.Json;

import java.util.List;

public class ArtistResponse {
    Artist artist;


    public Artist getArtist() {
        return artist;
    }

    public static class Artist{
        String name;
        String mbid;
        /**
         * Reads the JSON key "image" into this list.
         */
        @Json(name = "image")
        List<Image> imageList;

        public String getName() {
            return name;
        }

        public String getMbid() {
            return mbid;
        }

        public List<Image> getImageList() {
            return imageList;
        }
    }
}
