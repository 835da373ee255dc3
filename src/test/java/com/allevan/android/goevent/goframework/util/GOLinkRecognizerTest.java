/*
 * Exercises the link helpers the screens share, then the encrypted preferences. One recognizer
 * instance classifies raw strings, the static sanitizer turns them into usable URIs, and the
 * intent builder picks an action for each link type. The recognizer keeps state between calls, so
 * the order of the getLinkType calls matters. The preferences part writes through one instance,
 * reads through another on the same file, then inspects the raw file.
 */
package com.allevan.android.goevent.goframework.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer.LinkType;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.allevan.android.goevent.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shared helpers the screens use to open links and keep preferences. */
@RunWith(AppTestRunner.class)
public class GOLinkRecognizerTest {

    @Test
    public void linksAreRecognisedCleanedAndOpened() {
        Application app = RuntimeEnvironment.getApplication();
        // One instance for the whole test, because it remembers that a website was already seen.
        GOLinkRecognizer recognizer = new GOLinkRecognizer();

        assertEquals(LinkType.TEL, recognizer.getLinkType(" 01.23-45 "));
        // Spaces, dots and dashes are dropped and the tel: scheme is added, so " 01.23-45 "
        // becomes "tel:012345".
        String tel = GOLinkRecognizer.sanitizeLink(LinkType.TEL, " 01.23-45 ");
        assertEquals("tel:012345", tel);
        Intent dial = GOLinkRecognizer.getLinkIntent(app, LinkType.TEL, tel);
        // Phone links open the dialer with the number filled in, not a direct call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:012345", dial.getDataString());

        // The first unknown site of a list is the website, the next ones are other websites.
        assertEquals(LinkType.WEBSITE, recognizer.getLinkType("example.org"));
        // The same recognizer meets a second unknown site, so this one is no longer the main
        // website.
        assertEquals(LinkType.OTHER_WEBSITE, recognizer.getLinkType("example.com"));
        assertEquals("http://example.org", GOLinkRecognizer.sanitizeLink(LinkType.WEBSITE, "example.org"));
        assertEquals("https://example.org", GOLinkRecognizer.sanitizeLink(LinkType.WEBSITE, "https://example.org"));
        // The first pattern matching wins.
        assertEquals(LinkType.YOUTUBE, recognizer.getLinkType("https://youtube.com/watch?v=a&ref=facebook"));

        assertEquals(LinkType.MAIL, recognizer.getLinkType("contact@example.org"));
        Intent mail = GOLinkRecognizer.getLinkIntent(app, LinkType.MAIL, "contact@example.org");
        // Mail links use ACTION_SEND, with the address passed as a one-element EXTRA_EMAIL array.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"contact@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Spotify: only links to a track, artist, album or playlist, kept as given.
        assertEquals(LinkType.SPOTIFY, recognizer.getLinkType("spotify:track:42"));
        // The service's own home page is not a track, artist, album or playlist, so it stays
        // unknown.
        assertEquals(LinkType.UNKNOWN, recognizer.getLinkType("https://www.spotify.com/fr/"));
        assertEquals("spotify:track:42", GOLinkRecognizer.sanitizeLink(LinkType.SPOTIFY, "spotify:track:42"));
        assertEquals(GOAudioConstants.AudioType.AudioTypeSpotify,
                GOLinkRecognizer.getAudioTypeFromLink("https://open.spotify.com/track/42"));
        // An audio file on any other host gets no streaming type.
        assertEquals(GOAudioConstants.AudioType.AudioTypeUnknown, GOLinkRecognizer.getAudioTypeFromLink("https://example.org/a.mp3"));

        Intent web = GOLinkRecognizer.getLinkIntent(app, LinkType.WEBSITE, "http://example.org");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // An empty link gives no intent at all, so callers must handle null.
        assertNull(GOLinkRecognizer.getLinkIntent(app, LinkType.WEBSITE, ""));
    }

    @Test
    public void securePreferencesStoreNeitherKeysNorValuesInClear() {
        Application app = RuntimeEnvironment.getApplication();
        // Written with apply; the values are read back just below through a separate instance.
        new SecureSharedPreferences("goevent", app).edit()
                .putBoolean(GOUtils.getSound(), false).putInt("count", 12).apply();

        // Another instance on the same file reads them back.
        SecureSharedPreferences prefs = new SecureSharedPreferences("goevent", app);
        assertFalse(prefs.getBoolean(GOUtils.getSound(), true));
        assertEquals(12, prefs.getInt("count", 0));
        // A key that was never written returns the given default, 7.
        assertEquals(7, prefs.getInt("missing", 7));
        String raw = app.getSharedPreferences("goevent", 0).getAll().toString();
        // The raw file must contain neither the key names nor the stored value as text; the raw
        // dump is the failure message.
        assertFalse(raw, raw.contains(GOUtils.getSound()) || raw.contains("count") || raw.contains("false"));
    }
}
