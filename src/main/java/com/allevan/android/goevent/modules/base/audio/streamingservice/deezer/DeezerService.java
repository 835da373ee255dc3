/*
 * Turns either a Deezer track list passed in the intent or a Deezer URL into track items.
 * onHandleIntent stores the intent's tracks before the base handling runs. When that list is
 * non-null, getGCAudioTrackItems builds items from it directly; otherwise it requests the URL's
 * data through GODeezer and has DeezerUtils parse the JSON into the list.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.deezer.sdk.model.Track;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.audio.deezer.GODeezer;
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlaylistService;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class DeezerService extends AbstractAudioPlaylistService {

    public static final String EXTRA_TRACKS = "com.allevan.android.goevent.extra.TRACKS";

    private final static String serviceName = "DeezerService";

    private ArrayList<Track> tracks;

    public DeezerService() {
        super(serviceName);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Reassigned for every intent; null when the extra is absent, which selects the URL path
        // below.
        tracks = intent.getParcelableArrayListExtra(EXTRA_TRACKS);
        super.onHandleIntent(intent);
    }

    @Override
    public ArrayList<GOAudioTrackItem> getGCAudioTrackItems(String originalUrl) throws Exception {

        if (tracks != null) {
            return buildTrackItems(originalUrl);
        }

        // Non-Deezer URLs are rejected before any request is made.
        if (!DeezerUtils.isDeezerUrl(originalUrl))
            throw new Exception("Incorrect deezer url: " + originalUrl);

        Bundle params = null;
        // Only playlist URLs send a parameter, asking for up to 150 items; other URLs send null
        // params.
        if (DeezerUtils.isPlaylistUrl(originalUrl)) {
            params = new Bundle();
            params.putString("nb_items", String.valueOf(150));
        }
        final boolean isAlbumUrl = DeezerUtils.isAlbumUrl(originalUrl);
        final String request = DeezerUtils.getDeezerRequestFromUrl(originalUrl);

        final String result = GODeezer.from(this).executeRequest(request, params);

        final JSONObject jsonObject = new JSONObject(result);

        final ArrayList<GOAudioTrackItem> items = new ArrayList<GOAudioTrackItem>();

        DeezerUtils.computePlaylistJSONTracks(this, originalUrl, jsonObject, isAlbumUrl, items);


        return items;
    }

    private ArrayList<GOAudioTrackItem> buildTrackItems(final String originalUrl) {
        // Session validity is read once and used for every track in the loop.
        final boolean sessionValid = GODeezer.from(this).isSessionValid();

        final ArrayList<GOAudioTrackItem> trackItems = new ArrayList<GOAudioTrackItem>(tracks.size());

        for (Track track : tracks) {
            GOAudioTrackItem trackItem = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypeDeezerPlaylist, originalUrl);
            trackItem.setTrackId(track.getId());
            trackItem.setTrackName(track.getTitle());
            trackItem.setShareURL(track.getLink());
            if (track.getArtist() != null) {
                trackItem.setArtistName(track.getArtist().getName());
                final String pictureUrl = track.getArtist().getPictureUrl();
                if (!TextUtils.isEmpty(pictureUrl)) {
                    trackItem.setArtistThumbnailURL(pictureUrl);
                    // The large image is the picture URL with "?size=big" appended; the plain URL
                    // serves as the thumbnail.
                    trackItem.setArtistImageURL(String.format(Locale.US, "%s?size=big", pictureUrl));
                }
            }
            if (track.getAlbum() != null) {
                trackItem.setAlbumName(track.getAlbum().getTitle());
                final String coverUrl = track.getAlbum().getCoverUrl();
                if (!TextUtils.isEmpty(coverUrl)) {
                    trackItem.setAlbumThumbnailURL(coverUrl);
                    trackItem.setAlbumImageURL(String.format(Locale.US, "%s?size=big", coverUrl));
                }
            }
            // A preview gives the track URL and a 30000 ms (30 s) duration, which the checks below
            // may overwrite.
            if (!TextUtils.isEmpty(track.getPreviewUrl())) {
                trackItem.setTrackUrl(track.getPreviewUrl());
                trackItem.setTrackDuration(30000L);
            }

            // Any stream value other than "false" (any case) replaces the preview URL; a null
            // stream also passes this check.
            if (!"false".equalsIgnoreCase(track.getStream())) {
                trackItem.setTrackUrl(track.getStream());
            }

            // Duration is converted from seconds to milliseconds, e.g. 215 becomes 215000; with no
            // valid session and a stream of "false", the preview's 30 s is kept.
            if (sessionValid || !"false".equalsIgnoreCase(track.getStream())) {
                trackItem.setTrackDuration(track.getDuration() * 1000);
            }

            trackItems.add(trackItem);
        }

        return trackItems;
    }

}
