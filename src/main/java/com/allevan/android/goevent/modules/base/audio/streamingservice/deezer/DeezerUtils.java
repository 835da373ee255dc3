/*
 * Parses Deezer web URLs into API request paths and ids, and turns Deezer JSON responses or SDK
 * Track objects into GOAudioTrackItem entries and user-info Bundles. Each URL helper first matches
 * the whole URL with deezerUrlPattern to isolate the path before any query string. It then tests
 * that path against one kind-specific pattern: playlist, album, artist or radio. The two request
 * builders share the static URL_DEEZER_BUILDER and are synchronized on the class for that reason.
 * Track parsing fills the caller's list in response order, and a full stream URL and duration
 * replace the 30-second preview when both are present.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.deezer.sdk.model.Album;
import com.deezer.sdk.model.Artist;
import com.deezer.sdk.model.Track;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.modules.base.audio.AudioPlayerException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static, and the class holds no instance fields; the only mutable shared state is
 * URL_DEEZER_BUILDER.
 */
public class DeezerUtils {

    /**
     * Passed as the error code of the AudioPlayerException thrown when an album response is not
     * available.
     */
    public static final int ALBUM_NOT_AVAILABLE = 900;
    public static final int DEFAULT_NB_ITEMS = 150;
    public static final String URL_SEPARATOR = "/";
    public static final String TOP = "top";
    public static final String TRACKS = "tracks";
    /**
     * Turns an image URL into its large variant: a value P becomes P?size=big.
     */
    public static final String LARGE_IMAGE_URL_FORMAT = "%s?size=big";
    /**
     * First segment of the radio request paths built by getDeezerRequestFromUrl.
     */
    public static final String RADIO_RADIO_TYPE = "radio";
    private static final Pattern deezerUrlPattern =
            Pattern.compile(".*\\.deezer\\.com/([^\\?]*)(.*)");
    /**
     * Applied to the path from deezerUrlPattern. The leading repeated group absorbs any earlier
     * segments, such as a language prefix. Group 2 is the playlist/ID pair and group 3 is the
     * digits alone. The trailing optional '?' and .* accept any tail, so artist/5/playlist/9 also
     * matches.
     */
    private static final Pattern playlistUrlPattern =
            Pattern.compile("([^/]*/)*(playlist/(\\d+))\\??.*");
    /**
     * Same shape as the playlist pattern, with album/ID in group 2, which is used verbatim as the
     * request path.
     */
    private static final Pattern albumUrlPattern =
            Pattern.compile("([^/]*/)*(album/(\\d+))\\??.*");
    /**
     * Same shape again, with artist/ID in group 2. Its permissive tail lets it match paths that
     * also contain other kinds, which is why the request builder tests it first.
     */
    private static final Pattern topArtistUrlPattern =
            Pattern.compile("([^/]*/)*(artist/(\\d+))\\??.*");
    /**
     * Accepts radio/ or mixes/ followed by radio-N, artist-N or genre/N. The digits land in group
     * 5, 7 or 9 respectively, and exactly one of those groups is non-null after a match because
     * only one alternative can take part.
     */
    private static final Pattern radioUrlPattern =
            Pattern.compile("([^/]*/)*(radio|mixes)/((radio-(\\d+))|(artist-(\\d+))|(genre/(\\d+)))\\??.*");
    /**
     * Narrower than radioUrlPattern: only radio/artist-N qualifies, with the artist digits in
     * group 2, and mixes/ paths never match it.
     */
    private static final Pattern radioArtistUrlPattern =
            Pattern.compile("([^/]*/)*radio/artist-(\\d+)\\??.*");
    /**
     * Multiplied by 1000 wherever a preview is chosen, giving a 30000 ms duration.
     */
    public static final int TRACK_PREVIEW_DURATION = 30; // 30 seconds
    /**
     * Reset and filled only inside the two synchronized request builders, which lock on the class
     * so concurrent calls can't interleave their appends. Callers receive a String built by
     * toString, not the builder.
     */
    public static final StringBuilder URL_DEEZER_BUILDER = new StringBuilder();

    /**
     * Keys under which computeJSONMe stores user values in its Bundle; OLD holds the computed age
     * in years.
     */
    public static final String STATUS = "status";
    public static final String USERID = "id";
    public static final String FIRSTNAME = "firstname";
    public static final String LASTNAME = "lastname";
    public static final String EMAIL = "email";
    public static final String OLD = "old";
    public static final String NB_ITEMS = "nb_items";
    /**
     * Compared with a track's stream value; a stream equal to this string is ignored, and the
     * preview stays in place.
     */
    public static final String FALSE = "false";

    /**
     * True for any Deezer web URL, whatever its path or query.
     */
    public static boolean isDeezerUrl(String apiURL) {
        return deezerUrlPattern.matcher(apiURL).matches();
    }

    /**
     * Only the path portion is tested, so query parameters never affect the result; the same holds
     * for the album and artist checks below.
     */
    public static boolean isPlaylistUrl(String apiURL) {
        final Matcher deezerUrlMatcher = deezerUrlPattern.matcher(apiURL);
        if (deezerUrlMatcher.matches()) {
            final String basicUriPath = deezerUrlMatcher.group(1);
            return playlistUrlPattern.matcher(basicUriPath).matches();
        } else {
            return false;
        }
    }

    public static boolean isAlbumUrl(String apiURL) {
        final Matcher deezerUrlMatcher = deezerUrlPattern.matcher(apiURL);
        if (deezerUrlMatcher.matches()) {
            final String basicUriPath = deezerUrlMatcher.group(1);
            return albumUrlPattern.matcher(basicUriPath).matches();
        } else {
            return false;
        }
    }

    public static boolean isTopArtistUrl(String apiURL) {
        final Matcher deezerUrlMatcher = deezerUrlPattern.matcher(apiURL);
        if (deezerUrlMatcher.matches()) {
            final String basicUriPath = deezerUrlMatcher.group(1);
            return topArtistUrlPattern.matcher(basicUriPath).matches();
        } else {
            return false;
        }
    }

    /**
     * Returns false for null or empty input before matching. Returns true for radio, artist-radio
     * and genre mixes alike.
     */
    public static boolean isRadioUrl(String radioUrl) {
        if (TextUtils.isEmpty(radioUrl)) {
            return false;
        }

        Matcher radioMatcher;
        final Matcher deezerUrlMatcher = deezerUrlPattern.matcher(radioUrl);
        if (deezerUrlMatcher.matches()) {
            final String basicUriPath = deezerUrlMatcher.group(1);
            radioMatcher = radioUrlPattern.matcher(basicUriPath);
            return radioMatcher.matches();
        }
        return false;
    }

    /**
     * Only radio/artist-N qualifies, so a mixes/artist-N path passes isRadioUrl but fails this
     * check.
     */
    public static boolean isRadioArtistUrl(String radioUrl) {
        if (TextUtils.isEmpty(radioUrl)) {
            return false;
        }

        final Matcher deezerUrlMatcher = deezerUrlPattern.matcher(radioUrl);
        if (deezerUrlMatcher.matches()) {
            final String basicUriPath = deezerUrlMatcher.group(1);
            return radioArtistUrlPattern.matcher(basicUriPath).matches();
        }
        return false;
    }

    /**
     * Returns the numeric id from a radio URL, or -1 for empty or non-radio input. A digit run too
     * large for an int makes Integer.parseInt throw NumberFormatException.
     */
    public static int getRadioId(String radioUrl) {
        if (TextUtils.isEmpty(radioUrl)) {
            return -1;
        }

        final Matcher deezerUrlMatcher = deezerUrlPattern.matcher(radioUrl);
        if (deezerUrlMatcher.matches()) {
            final String basicUriPath = deezerUrlMatcher.group(1);
            final Matcher radioMatcher = radioUrlPattern.matcher(basicUriPath);
            if (radioMatcher.matches()) {
                // Uses the radio id from group 5 or the artist id from group 7 when present,
                // otherwise the genre id from group 9. For example, "radio/artist-42" returns 42
                // and "mixes/genre/7" returns 7.
                int groupIndex = 9;
                if (radioMatcher.group(5) != null) {
                    groupIndex = 5;
                } else if (radioMatcher.group(7) != null) {
                    groupIndex = 7;
                }
                return Integer.parseInt(radioMatcher.group(groupIndex));
            }
        }
        return -1;
    }

    /**
     * Returns N from a radio/artist-N path, or -1 otherwise.
     */
    public static int getArtistRadioId(String radioUrl) {
        if (TextUtils.isEmpty(radioUrl)) {
            return -1;
        }

        final Matcher deezerUrlMatcher = deezerUrlPattern.matcher(radioUrl);
        if (deezerUrlMatcher.matches()) {
            final String basicUriPath = deezerUrlMatcher.group(1);
            final Matcher radioMatcher = radioArtistUrlPattern.matcher(basicUriPath);
            if (radioMatcher.matches()) {
                return Integer.parseInt(radioMatcher.group(2));
            }
        }
        return -1;
    }

    /**
     * @param apiURL The deezer api URL !!!! MUST BE A DEEZER URL !!!
     * @return the request url
     * @throws IllegalArgumentException Thrown when the url is not a deezer one, or is not
     *                                  okay.
     */
    public static synchronized String getDeezerCoverRequestFromUrl(String apiURL)
            throws IllegalArgumentException {
        if (TextUtils.isEmpty(apiURL)) {
            throw new IllegalArgumentException("apiURL must match the deezer url pattern");
        }
        final Matcher deezerUrlMatcher = deezerUrlPattern.matcher(apiURL);
        if (!deezerUrlMatcher.matches()) {
            throw new IllegalArgumentException("apiURL must match the deezer url pattern");
        }
        // Cleared before use, because the static builder still holds the previous call's text.
        URL_DEEZER_BUILDER.setLength(0);
        final String basicUriPath = deezerUrlMatcher.group(1);

        Matcher playlistMatcher = playlistUrlPattern.matcher(basicUriPath);
        // A cover request for a playlist targets the playlist object itself, e.g. playlist/123,
        // whereas getDeezerRequestFromUrl would add /tracks. Every other kind falls through to
        // that method, which validates the URL again. Java monitors are reentrant, so the nested
        // synchronized call doesn't block.
        if (playlistMatcher.matches()) {
            URL_DEEZER_BUILDER.append(playlistMatcher.group(2));
            return URL_DEEZER_BUILDER.toString();
        }
        return  getDeezerRequestFromUrl(apiURL);

    }

    /**
     * @param apiURL The deezer api URL !!!! MUST BE A DEEZER URL !!!
     * @return the request url
     * @throws IllegalArgumentException Thrown when the url is not a deezer one, or is not
     *                                  okay.
     */
    public static synchronized String getDeezerRequestFromUrl(String apiURL)
            throws IllegalArgumentException {
        Matcher m;
        if (TextUtils.isEmpty(apiURL)) {
            throw new IllegalArgumentException("apiURL must match the deezer url pattern");
        }
        final Matcher deezerUrlMatcher = deezerUrlPattern.matcher(apiURL);
        if (!deezerUrlMatcher.matches()) {
            throw new IllegalArgumentException("apiURL must match the deezer url pattern");
        }
        URL_DEEZER_BUILDER.setLength(0);
        final String basicUriPath = deezerUrlMatcher.group(1);
        // Try topArtist url first
        m = topArtistUrlPattern.matcher(basicUriPath);
        // Order matters because the patterns accept any trailing text. For example,
        // artist/5/playlist/9 matches both the artist and playlist patterns, and it yields
        // artist/5/top here.
        if (m.matches()) {
            URL_DEEZER_BUILDER.append(m.group(2)).append(URL_SEPARATOR).append(TOP);
        } else {
            // Then try playlist url stuff
            m = playlistUrlPattern.matcher(basicUriPath);
            if (m.matches()) {
                // A path such as fr/playlist/123 becomes playlist/123/tracks.
                URL_DEEZER_BUILDER.append(m.group(2)).append(URL_SEPARATOR)
                        .append(TRACKS);
            } else {
                // Then album
                m = albumUrlPattern.matcher(basicUriPath);
                if (m.matches()) {
                    // Album paths map to album/ID unchanged, with no suffix.
                    URL_DEEZER_BUILDER.append(m.group(2));
                } else {
                    m = radioUrlPattern.matcher(basicUriPath);
                    if (m.matches()) {
                        try {
                            // Parses the full URL again; whichever of the radio, artist or genre
                            // ids is present goes into a radio/ID/tracks path, so mixes/genre/7
                            // gives radio/7/tracks. A NumberFormatException from an oversized id
                            // is reported as a malformed URL.
                            final int nbId = getRadioId(apiURL);
                            URL_DEEZER_BUILDER.append(RADIO_RADIO_TYPE)
                                    .append(URL_SEPARATOR).append(nbId)
                                    .append(URL_SEPARATOR).append(TRACKS);
                        } catch (Exception e) {
                            throw new IllegalArgumentException("Malformed deezer URL");
                        }
                    } else {
                        // Reached for Deezer URLs whose path is none of the four supported kinds.
                        throw new IllegalArgumentException("apiURL must match the deezer url pattern");
                    }
                }
            }
        }
        return URL_DEEZER_BUILDER.toString();
    }

    /**
     * Finds the JSON key holding the largest available artwork for the given url type.
     *
     * @return the artwork key, or null if none is present
     */
    private static String getArtworkJsonKey(JSONObject obj, String url) throws JSONException {
        // Album responses carry cover_* keys. The largest one present wins, checked in the order
        // big, medium, small.
        if (DeezerUtils.isAlbumUrl(url)) {
            if (obj.has(JSONKeys.COVER_BIG)) {
                return JSONKeys.COVER_BIG;
            } else if (obj.has(JSONKeys.COVER_MEDIUM)) {
                return JSONKeys.COVER_MEDIUM;
            } else if (obj.has(JSONKeys.COVER_SMALL)) {
                return JSONKeys.COVER_SMALL;
            }
        } else if (DeezerUtils.isTopArtistUrl(url)) {

            // Top-artist responses list tracks under data. The picture keys are looked up on the
            // first contributor of the first entry, so both arrays must be non-empty.
            final JSONArray albumJsonArray = obj.optJSONArray(JSONKeys.DATA);
            final JSONObject artistJsonObj = (JSONObject) albumJsonArray.get(0);

            if (((JSONObject) artistJsonObj.optJSONArray(JSONKeys.CONTRIBUTORS).get(0))
                .has(JSONKeys.PICTURE_BIG)) {
                return JSONKeys.PICTURE_BIG;
            } else if (((JSONObject) artistJsonObj.optJSONArray(JSONKeys.CONTRIBUTORS).get(0))
                .has(JSONKeys.PICTURE_MEDIUM)) {
                return JSONKeys.PICTURE_MEDIUM;
            } else if (((JSONObject) artistJsonObj.optJSONArray(JSONKeys.CONTRIBUTORS).get(0))
                .has(JSONKeys.PICTURE_SMALL)) {
                return JSONKeys.PICTURE_SMALL;
            }

        } else {
            // Playlists, radios and every other URL kind land here and use picture_* keys on the
            // top-level object.
            if (obj.has(JSONKeys.PICTURE_BIG)) {
                return JSONKeys.PICTURE_BIG;
            } else if (obj.has(JSONKeys.PICTURE_MEDIUM)) {
                return JSONKeys.PICTURE_MEDIUM;
            } else if (obj.has(JSONKeys.PICTURE_SMALL)) {
                return JSONKeys.PICTURE_SMALL;
            }
        }
        // Reached when none of the three size keys exists for the chosen branch.
        return null;
    }

    /**
     * Returns an artwork URL chosen by URL kind, tested in the order playlist, top artist, album,
     * radio, artist radio; any other URL gets an empty string. Playlist and album read the
     * best-sized key from the top-level object, and top artist reads from data[0].contributors[0].
     * The radio branch always reads picture_big, with no size fallback.
     */
    public static String computeJSONForAlbumArt(String requestID, JSONObject jsonObj)
            throws JSONException {
        if (DeezerUtils.isPlaylistUrl(requestID)) {
            return jsonObj.getString(getArtworkJsonKey(jsonObj, requestID));
        } else if (DeezerUtils.isTopArtistUrl(requestID)) {
            return ((JSONObject) (((JSONObject) jsonObj.optJSONArray(JSONKeys.DATA)
                .get(0)).optJSONArray(JSONKeys.CONTRIBUTORS).get(0)))
                .getString(getArtworkJsonKey(jsonObj, requestID));
        } else if (DeezerUtils.isAlbumUrl(requestID)) {
            return jsonObj.getString(getArtworkJsonKey(jsonObj, requestID));
        } else if (DeezerUtils.isRadioUrl(requestID)) {
            return jsonObj.getString(JSONKeys.PICTURE_BIG);
        } else if (DeezerUtils.isRadioArtistUrl(requestID)) {
            return getArtworkJsonKey(jsonObj, requestID);
        }
        return "";
    }

    /**
     * Appends one GOAudioTrackItem per entry to tracks, without clearing the list first. With
     * isFromAlbumLink, tracks come from the nested tracks.data array, and every entry takes its
     * album title and cover from the enclosing album object. Otherwise tracks come from the
     * top-level data array, and each entry uses its own album object.
     */
    public static final void computePlaylistJSONTracks(Context context, String requestURL,
            JSONObject jsonObj, boolean isFromAlbumLink, ArrayList<GOAudioTrackItem> tracks)
            throws JSONException, AudioPlayerException {
        // When its a request passed by the user (from an album) then we need
        // to get the tracks into a "tracks" json key.
        JSONArray tracksJsonArray = null;
        if (isFromAlbumLink) {
            JSONObject tracksJsonObject = jsonObj.optJSONObject(JSONKeys.TRACKS);
            if (tracksJsonObject != null) {
                // optBoolean yields false when the key is absent. An album response without
                // available is therefore treated as unavailable and rejected with
                // ALBUM_NOT_AVAILABLE.
                boolean isAvailable = jsonObj.optBoolean(JSONKeys.AVAILABLE);
                if (!isAvailable) {
                    throw new AudioPlayerException("Album not available", ALBUM_NOT_AVAILABLE,
                            112, 101108);
                }
                tracksJsonArray = tracksJsonObject.getJSONArray(JSONKeys.DATA);
            }
        } else {
            tracksJsonArray = jsonObj.getJSONArray(JSONKeys.DATA);
        }
        for (int position = 0; position < tracksJsonArray.length(); position++) {
            final JSONObject item = (JSONObject) tracksJsonArray.get(position);
            final JSONObject artistJsonObj = item.optJSONObject(JSONKeys.ARTIST);
            JSONObject albumJsonObj = null;
            if (isFromAlbumLink) {
                // Album overview json
                albumJsonObj = jsonObj;
            } else {
                // Each track embeds its own album
                albumJsonObj = item.optJSONObject(JSONKeys.ALBUM);
            }
            final GOAudioTrackItem trackItem =
                    new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypeDeezerPlaylist,
                            requestURL);
            // id, title and link are required: getLong and getString throw JSONException if any is
            // missing. That aborts the loop, and the entries already added stay in tracks.
            trackItem.setTrackId(item.getLong(JSONKeys.ID));
            trackItem.setTrackName(item.getString(JSONKeys.TITLE));
            trackItem.setShareURL(item.getString(JSONKeys.LINK));
            // Artist infos
            if (artistJsonObj != null) {
                // The picture is read only when a name exists. A picture value P yields P as the
                // thumbnail and P?size=big as the full image.
                if (artistJsonObj.has(JSONKeys.NAME)) {
                    trackItem.setArtistName(artistJsonObj.getString(JSONKeys.NAME));
                    if (artistJsonObj.has(JSONKeys.PICTURE)) {
                        final String artistImageURL = artistJsonObj.getString(JSONKeys.PICTURE);
                        if (!TextUtils.isEmpty(artistImageURL)) {
                            trackItem.setArtistThumbnailURL(artistImageURL);
                            trackItem.setArtistImageURL(String.format(Locale.US, LARGE_IMAGE_URL_FORMAT,
                                    artistImageURL));
                        }
                    }
                }
            }
            // Album name + covers
            if (albumJsonObj != null) {
                // Same rule for the album: the cover is read only when a title exists.
                if (albumJsonObj.has(JSONKeys.TITLE)) {
                    trackItem.setAlbumName(albumJsonObj.getString(JSONKeys.TITLE));
                    if (albumJsonObj.has(JSONKeys.COVER)) {
                        final String albumCoverImageURL = albumJsonObj.getString(JSONKeys.COVER);
                        if (!TextUtils.isEmpty(albumCoverImageURL)) {
                            trackItem.setAlbumThumbnailURL(albumCoverImageURL);
                            trackItem.setAlbumImageURL(String.format(Locale.US, LARGE_IMAGE_URL_FORMAT,
                                    albumCoverImageURL));
                        }
                    }
                }
            }
            // Stream url
            if (item.has(JSONKeys.PREVIEW)) {
                // 30s preview url
                trackItem.setTrackUrl(item.getString(JSONKeys.PREVIEW));
                // 30 × 1000 = 30000 ms, the fixed preview length.
                trackItem.setTrackDuration(TRACK_PREVIEW_DURATION * 1000L);
            }
            // Checked after the preview, so any stream value other than the string false replaces
            // the URL. The duration is replaced only when the item has one; otherwise the 30000 ms
            // preview duration stays beside the stream URL.
            if (item.has(JSONKeys.STREAM)) {
                if (!FALSE.equals(item.getString(JSONKeys.STREAM))) {
                    trackItem.setTrackUrl(item.getString(JSONKeys.STREAM));
                    if (item.has(JSONKeys.DURATION)) {
                        // Duration is given in seconds, converted to milliseconds
                        trackItem.setTrackDuration(item.getLong(JSONKeys.DURATION) * 1000l);
                    }
                }
            }
            tracks.add(trackItem);
        }
    }

    /**
     * Fills an existing item from an SDK Track using the same precedence as the JSON path: the
     * preview URL with 30000 ms first, then a non-empty stream other than false. Unlike the JSON
     * path, it also sets the album id, and it reads artist and album fields without first
     * requiring a name or title. Artwork fields are left untouched when their URL is empty.
     */
    public static void computeRadioTrack(Track deezerTrack, GOAudioTrackItem out) {
        out.setTrackName(deezerTrack.getTitle());

        final Artist deezerArtist = deezerTrack.getArtist();
        if (deezerArtist != null) {
            out.setArtistName(deezerArtist.getName());
            final String artistImageURL = deezerArtist.getPictureUrl();
            if (!TextUtils.isEmpty(artistImageURL)) {
                out.setArtistThumbnailURL(artistImageURL);
                out.setArtistImageURL(String.format(Locale.US, LARGE_IMAGE_URL_FORMAT,
                        artistImageURL));
            }
        }

        final Album deezerAlbum = deezerTrack.getAlbum();
        if (deezerAlbum != null) {
            out.setAlbumId(deezerAlbum.getId());
            out.setAlbumName(deezerAlbum.getTitle());
            final String albumCoverImageURL = deezerAlbum.getCoverUrl();
            if (!TextUtils.isEmpty(albumCoverImageURL)) {
                out.setAlbumThumbnailURL(albumCoverImageURL);
                out.setAlbumImageURL(String.format(Locale.US, LARGE_IMAGE_URL_FORMAT,
                        albumCoverImageURL));
            }
        }

        if (!TextUtils.isEmpty(deezerTrack.getPreviewUrl())) {
            // 30s preview url
            out.setTrackUrl(deezerTrack.getPreviewUrl());
            out.setTrackDuration(TRACK_PREVIEW_DURATION * 1000L);
        }

        if (!TextUtils.isEmpty(deezerTrack.getStream())) {
            if (!FALSE.equals(deezerTrack.getStream())) {
                out.setTrackUrl(deezerTrack.getStream());
                // A zero or negative duration leaves the preview duration, or whatever out already
                // held, unchanged.
                if (deezerTrack.getDuration() > 0) {
                    // Duration is given in seconds, converted to milliseconds
                    out.setTrackDuration(deezerTrack.getDuration() * 1000);
                }
            }
        }
    }

    /**
     * Returns the playlist digits as a long, e.g. 123 for the path fr/playlist/123, or -1 when the
     * input is empty or not a playlist URL.
     */
    public static long getPlaylistId(String apiURL) {
        if (TextUtils.isEmpty(apiURL)) {
            return -1l;
        }

        final Matcher deezerUrlMatcher = deezerUrlPattern.matcher(apiURL);
        if (deezerUrlMatcher.matches()) {
            final String basicUriPath = deezerUrlMatcher.group(1);
            final Matcher playlistUrlMatcher = playlistUrlPattern.matcher(basicUriPath);
            if (playlistUrlMatcher.matches()) {
                return Long.parseLong(playlistUrlMatcher.group(3));
            }
        }
        return -1l;
    }

    /**
     * Copies status, id, names and email into the Bundle only when each key is present, so absent
     * fields are simply missing from it. id is stored as a string through getString.
     */
    public static Bundle computeJSONMe(JSONObject object) throws JSONException {
        final Bundle userInfos = new Bundle();

        // status
        if (object.has(JSONKeys.STATUS)) {
            userInfos.putInt(STATUS, object.getInt(JSONKeys.STATUS));
        }

        // id
        if (object.has(JSONKeys.ID)) {
            userInfos.putString(USERID, object.getString(JSONKeys.ID));
        }

        // lastname
        if (object.has(JSONKeys.LASTNAME)) {
            userInfos.putString(LASTNAME, object.getString(JSONKeys.LASTNAME));
        }

        // firstname
        if (object.has(JSONKeys.FIRSTNAME)) {
            userInfos.putString(FIRSTNAME, object.getString(JSONKeys.FIRSTNAME));
        }

        // email
        if (object.has(JSONKeys.EMAIL)) {
            userInfos.putString(EMAIL, object.getString(JSONKeys.EMAIL));
        }

        // old
        if (object.has(JSONKeys.BIRTHDAY)) {
            final String birthDate = object.getString(JSONKeys.BIRTHDAY);

            try {
                final Date date = new SimpleDateFormat("yyyy-MM-dd",
                        Locale.US).parse(birthDate);
                final Calendar dob = Calendar.getInstance();
                dob.setTime(date);
                final Calendar today = Calendar.getInstance();
                // Starts from the year difference and subtracts one when this year's birthday
                // hasn't come yet. Someone born in month 6 on day 15 and checked 34 years later in
                // month 6 on day 10 gives 34, which drops to 33. Calendar months are zero-based on
                // both sides, so the comparison is unaffected.
                int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
                if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)) {
                    age--;
                } else if (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                        && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
                    age--;
                }
                userInfos.putInt(OLD, age);
            } catch (Exception e) {
                // Any failure here, such as a birthday not in yyyy-MM-dd form, is logged, and the
                // age is stored as 0 instead of the exception propagating.
                Log.d("Exception date format:", e.getMessage());
                userInfos.putInt(OLD, 0);
            }
        }
        return userInfos;
    }

    /**
     * Returns the relative user/me path, not a full URL.
     */
    public static String getDeezerMeUrl() {
        return JSONKeys.USER_ME;
    }

    /**
     * Inner class holding only compile-time constants, so its fields are read as
     * DeezerUtils.JSONKeys.X without an instance. The private keys are still visible to
     * DeezerUtils, which reads them in computeJSONMe.
     */
    public class JSONKeys {

        public static final String TITLE = "title";
        public static final String ID = "id";
        public static final String PICTURE = "picture";
        public static final String LINK = "link";
        public static final String NAME = "name";
        public static final String ARTIST = "artist";
        public static final String DURATION = "duration";
        public static final String TRACKS = "tracks";
        public static final String CONTRIBUTORS = "contributors";
        public static final String DATA = "data";
        public static final String PICTURE_BIG = "picture_big";
        public static final String PICTURE_SMALL = "picture_small";
        public static final String PICTURE_MEDIUM = "picture_medium";
        public static final String COVER = "cover";
        public static final String COVER_BIG = "cover_big";
        public static final String COVER_MEDIUM = "cover_medium";
        public static final String COVER_SMALL = "cover_small";
        public static final String PREVIEW = "preview";
        public static final String ALBUM = "album";
        public static final String AVAILABLE = "available";
        public static final String ERROR = "error";
        public static final String MESSAGE = "message";
        public static final String CODE = "code";
        public static final String STREAM = "stream";
        public static final String USER_ME = "user/me";
        public static final String BIRTHDAY = "birthday";
        private static final String STATUS = "status";
        private static final String LASTNAME = "lastname";
        private static final String FIRSTNAME = "firstname";
        private static final String EMAIL = "email";
    }
}
