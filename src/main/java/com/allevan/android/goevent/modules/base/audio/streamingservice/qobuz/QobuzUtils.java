/*
 * Classifies a URL string as a Qobuz album, track or playlist link using three anchored regular
 * expressions. Each check returns false for a null or empty string before any matching is done.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Recognises Qobuz links by kind, e.g. "https://play.qobuz.com/album/0060253780743",
 * "https://www.qobuz.com/fr-fr/album/name/0060253780743", "https://open.qobuz.com/track/1234",
 * "https://play.qobuz.com/playlist/5678".
 */
public class QobuzUtils {

    /**
     * The host may be any name ending in "qobuz.com", and an optional path prefix such as
     * "fr-fr/album-name/" may come before the kind. matches() requires the whole URL to fit, and
     * at least one character must follow the kind, so ".../album/" alone is not an album link.
     */
    private static final Pattern albumPattern = Pattern.compile("https?://[^/]*qobuz\\.com/(.+/)?album/.+");
    private static final Pattern trackPattern = Pattern.compile("https?://[^/]*qobuz\\.com/(.+/)?track/.+");
    private static final Pattern playlistPattern = Pattern.compile("https?://[^/]*qobuz\\.com/(.+/)?playlist/.+");

    private QobuzUtils() {
    }

    public static boolean isAlbumUrl(String url) {
        return !TextUtils.isEmpty(url) && albumPattern.matcher(url).matches();
    }

    public static boolean isTrackUrl(String url) {
        return !TextUtils.isEmpty(url) && trackPattern.matcher(url).matches();
    }

    public static boolean isPlaylistUrl(String url) {
        return !TextUtils.isEmpty(url) && playlistPattern.matcher(url).matches();
    }
}
