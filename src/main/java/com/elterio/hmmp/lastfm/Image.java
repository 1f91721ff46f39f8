/*
 * Holds one image entry, a size label plus the URL read from the JSON key "#text".
 */
package com.elterio.hmmp.lastfm;

import com.squareup.moshi.Json;

public class Image {
    String size;
    @Json(name = "#text")
    String url;

    public String getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

}
