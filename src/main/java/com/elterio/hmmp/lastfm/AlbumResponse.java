/*
 * Maps an album lookup JSON response through Moshi into an album with name, artist, image list and
 * mbid, each read through a getter.
 */
package com.elterio.hmmp.lastfm;

import com.squareup.moshi.Json;

import java.util.List;

public class AlbumResponse {
    private AlbumResponse.Album album;

    public Album getAlbum() {
        return album;
    }


    public static class Album {
        private String name;
        private String artist;
        /**
         * Reads the JSON key "image" into this list, where each entry gives one size and URL.
         */
        @Json(name = "image")
        private List<Image> imageList;
        private String mbid;

        public String getName() {
            return name;
        }

        public String getArtist() {
            return artist;
        }

        public List<Image> getImageList() {
            return imageList;
        }

        public String getMbid() {
            return mbid;
        }
    }
}
