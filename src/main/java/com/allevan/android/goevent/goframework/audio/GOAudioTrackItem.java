/*
 * Carries one track or stream between the audio components as a Parcelable. Type and start url are
 * fixed at construction, with the session id derived from that url, while display fields, ids and
 * duration are filled later through setters. The parcel constructor reads the fields in exactly
 * the order writeToParcel writes them. The duration drives both the live test for unknown sources
 * and the m:ss text.
 */
package com.allevan.android.goevent.goframework.audio;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * One playable track: where it comes from (the url the player was started with, which also
 * gives its session id), the url of its sound, and what is shown of it.
 */
public class GOAudioTrackItem implements Parcelable {

    /**
     * Null only when built with a null type; the parcel stores null as -1.
     */
    private final GOAudioConstants.AudioType audioType;
    private final String extraURL;
    /**
     * Derived from the start url once and not recomputed when setTrackUrl changes the sound url,
     * so every track started from one playlist url keeps that url's session.
     */
    private final int sessionId;
    private String trackUrl;
    private String shareURL;
    private String trackName;
    private String artistName;
    private String albumName;
    private String albumImageURL;
    private String albumThumbnailURL;
    private String artistImageURL;
    private String artistThumbnailURL;
    private long trackId;
    private long albumId;
    private long trackDuration;

    /**
     * @param url the url the player was started with; it is also the track's sound until
     *            setTrackUrl gives another one.
     */
    public GOAudioTrackItem(GOAudioConstants.AudioType audioType, String url) {
        this.audioType = audioType;
        this.extraURL = url;
        this.trackUrl = url;
        this.sessionId = GOAudioUtils.getSessionID(url);
    }

    protected GOAudioTrackItem(Parcel in) {
        int type = in.readInt();
        // -1 stands for a null type, as writeToParcel writes it; any other value indexes
        // AudioType.values().
        audioType = type < 0 ? null : GOAudioConstants.AudioType.values()[type];
        // Reads must follow writeToParcel in order and type; a new field goes at the same place in
        // both.
        extraURL = in.readString();
        sessionId = in.readInt();
        trackUrl = in.readString();
        shareURL = in.readString();
        trackName = in.readString();
        artistName = in.readString();
        albumName = in.readString();
        albumImageURL = in.readString();
        albumThumbnailURL = in.readString();
        artistImageURL = in.readString();
        artistThumbnailURL = in.readString();
        trackId = in.readLong();
        albumId = in.readLong();
        trackDuration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // ordinal() ties the parcel to the declaration order of AudioType.
        out.writeInt(audioType == null ? -1 : audioType.ordinal());
        out.writeString(extraURL);
        out.writeInt(sessionId);
        out.writeString(trackUrl);
        out.writeString(shareURL);
        out.writeString(trackName);
        out.writeString(artistName);
        out.writeString(albumName);
        out.writeString(albumImageURL);
        out.writeString(albumThumbnailURL);
        out.writeString(artistImageURL);
        out.writeString(artistThumbnailURL);
        out.writeLong(trackId);
        out.writeLong(albumId);
        out.writeLong(trackDuration);
    }

    @Override
    public int describeContents() {
        // Nothing here writes file descriptors.
        return 0;
    }

    public static final Creator<GOAudioTrackItem> CREATOR = new Creator<GOAudioTrackItem>() {
        @Override
        public GOAudioTrackItem createFromParcel(Parcel in) {
            return new GOAudioTrackItem(in);
        }

        @Override
        public GOAudioTrackItem[] newArray(int size) {
            return new GOAudioTrackItem[size];
        }
    };

    public GOAudioConstants.AudioType getAudioType() {
        return audioType;
    }

    /**
     * The url the player was started with (a stream, or the playlist the track belongs to).
     */
    public String getExtraURL() {
        return extraURL;
    }

    /**
     * A live stream rather than a track: a Deezer radio, or a direct stream without duration.
     */
    public boolean isLiveItem() {
        // e.g. an AudioTypeUnknown item with duration 0 counts as live, the same item after
        // setTrackDuration(187000) does not; playlist sources never count as live.
        return audioType == GOAudioConstants.AudioType.AudioTypeDeezerLive
                || audioType == GOAudioConstants.AudioType.AudioTypeDeezerArtistLive
                || (audioType == GOAudioConstants.AudioType.AudioTypeUnknown && trackDuration <= 0);
    }

    public int getSessionId() {
        return sessionId;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }

    public String getShareURL() {
        return shareURL;
    }

    public void setShareURL(String shareURL) {
        this.shareURL = shareURL;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setAlbumImageURL(String albumImageURL) {
        this.albumImageURL = albumImageURL;
    }

    public void setAlbumThumbnailURL(String albumThumbnailURL) {
        this.albumThumbnailURL = albumThumbnailURL;
    }

    public void setArtistImageURL(String artistImageURL) {
        this.artistImageURL = artistImageURL;
    }

    public void setArtistThumbnailURL(String artistThumbnailURL) {
        this.artistThumbnailURL = artistThumbnailURL;
    }

    /**
     * The picture shown for the track: its album cover, else its artist.
     */
    public String getImageURL() {
        // Null only when neither image url was set; thumbnails are not used here.
        return albumImageURL != null ? albumImageURL : artistImageURL;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    /**
     * @param trackDuration in milliseconds
     */
    public void setTrackDuration(long trackDuration) {
        this.trackDuration = trackDuration;
    }

    /**
     * In milliseconds, 0 when unknown.
     */
    public long getTrackDurationAsLong() {
        return trackDuration;
    }

    /**
     * As shown, "m:ss" ("3:07"); empty when unknown.
     */
    public String getTrackDuration() {
        // Zero or negative durations give an empty string rather than 0:00.
        if (trackDuration <= 0) {
            return "";
        }
        // Milliseconds are truncated to whole seconds; e.g. 187500 ms gives 187 s, shown as 3:07.
        // Minutes are not capped, so 3725 s shows as 62:05, and Locale.US keeps ASCII digits on
        // any device locale.
        long seconds = trackDuration / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
