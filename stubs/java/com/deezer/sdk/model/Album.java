// Stand-in for the Deezer Android SDK's Album model: an album's id, title and cover URL, as it is
// built with.
package com.deezer.sdk.model;

public class Album {

    private final long id;
    private final String title;
    private final String coverUrl;

    public Album(long id, String title, String coverUrl) {
        this.id = id;
        this.title = title;
        this.coverUrl = coverUrl;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    @Override
    public String toString() {
        return "Album(" + id + ", " + title + ")";
    }
}
