// Stand-in for the Deezer Android SDK's Artist model: an artist's name and picture URL, as it is
// built with.
package com.deezer.sdk.model;

public class Artist {

    private final String name;
    private final String pictureUrl;

    public Artist(String name, String pictureUrl) {
        this.name = name;
        this.pictureUrl = pictureUrl;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    @Override
    public String toString() {
        return "Artist(" + name + ")";
    }
}
