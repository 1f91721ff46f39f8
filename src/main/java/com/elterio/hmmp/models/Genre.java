/*
 * Immutable id and name pair for one media store genre.
 */
package com.elterio.hmmp.models;

public class Genre {
    private final long id;
    private final String name;

    public Genre(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
