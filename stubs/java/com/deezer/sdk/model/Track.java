// Stand-in for the Deezer Android SDK's Track model: a track as it is built with (id, title, page
// link, preview and stream URLs, duration in seconds, artist and album). It is Parcelable because
// the app passes track lists in intents and fragment arguments.
package com.deezer.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Track implements Parcelable {

    private final long id;
    private final String title;
    private final String link;
    private final String previewUrl;
    private final String stream;
    private final int duration;
    private final Artist artist;
    private final Album album;

    /**
     * @param stream   the stream URL, or "false" when the track cannot be streamed
     * @param duration the length in seconds
     */
    public Track(long id, String title, String link, String previewUrl, String stream,
                 int duration, Artist artist, Album album) {
        this.id = id;
        this.title = title;
        this.link = link;
        this.previewUrl = previewUrl;
        this.stream = stream;
        this.duration = duration;
        this.artist = artist;
        this.album = album;
    }

    private Track(Parcel in) {
        id = in.readLong();
        title = in.readString();
        link = in.readString();
        previewUrl = in.readString();
        stream = in.readString();
        duration = in.readInt();
        artist = in.readInt() != 0 ? new Artist(in.readString(), in.readString()) : null;
        album = in.readInt() != 0 ? new Album(in.readLong(), in.readString(), in.readString()) : null;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getStream() {
        return stream;
    }

    public int getDuration() {
        return duration;
    }

    public Artist getArtist() {
        return artist;
    }

    public Album getAlbum() {
        return album;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(title);
        out.writeString(link);
        out.writeString(previewUrl);
        out.writeString(stream);
        out.writeInt(duration);
        out.writeInt(artist != null ? 1 : 0);
        if (artist != null) {
            out.writeString(artist.getName());
            out.writeString(artist.getPictureUrl());
        }
        out.writeInt(album != null ? 1 : 0);
        if (album != null) {
            out.writeLong(album.getId());
            out.writeString(album.getTitle());
            out.writeString(album.getCoverUrl());
        }
    }

    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

    @Override
    public String toString() {
        return "Track(" + id + ", " + title + ", artist=" + artist + ", album=" + album + ")";
    }
}
