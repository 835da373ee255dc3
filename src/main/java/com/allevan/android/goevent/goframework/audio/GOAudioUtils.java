/*
 * Turns a url into a stable non-negative session number, which GOAudioTrackItem uses so items
 * started from one url share a session.
 */
package com.allevan.android.goevent.goframework.audio;

/**
 * Audio helpers.
 */
public class GOAudioUtils {

    /**
     * The id of the listening session started from a url (a stream, or a playlist whose tracks
     * share it): the same url always gives the same id, never negative, 0 without url.
     */
    public static int getSessionID(String url) {
        // The mask clears the sign bit rather than taking abs, so no hash can stay negative;
        // different urls may still collide.
        return url == null ? 0 : url.hashCode() & Integer.MAX_VALUE;
    }
}
