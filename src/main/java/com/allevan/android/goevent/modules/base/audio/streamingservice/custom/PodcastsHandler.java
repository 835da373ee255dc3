/*
 * Reads a podcast RSS stream with a pull parser into GOAudioTrackItem lists. The first pass walks
 * the events once, filling one Episode for the channel and one per item. An item is kept when it
 * ends with an audio enclosure. The second pass turns each kept Episode into a track and falls
 * back on channel values that the episode lacks. The url argument is stored as each track's
 * source; contentResolver is not read.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.custom;

import android.content.ContentResolver;
import android.text.TextUtils;
import android.util.Xml;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Parses a podcast RSS feed into tracks: one per item with an audio enclosure, in feed order.
 * The feed's title, author and image stand for the album, artist and cover of items that have
 * none of their own; itunes:duration ("1:02:03", "42:10" or seconds) gives the duration.
 */
public class PodcastsHandler {

    public ArrayList<GOAudioTrackItem> parseAndGet(String url, InputStream input, ContentResolver contentResolver)
            throws XmlPullParserException, IOException {
        final XmlPullParser parser = Xml.newPullParser();
        // With namespaces off, getName returns prefixed names such as "itunes:author" as written,
        // which is what the string comparisons below expect.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser take the encoding from the XML declaration.
        parser.setInput(input, null);

        final ArrayList<Episode> episodes = new ArrayList<>();
        final Episode channel = new Episode();
        Episode episode = null;
        boolean inImage = false;

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                final String name = parser.getName();
                // Tags before the first item fill the channel; tags inside an item fill that
                // item's Episode.
                final Episode target = episode != null ? episode : channel;
                if ("item".equals(name)) {
                    episode = new Episode();
                } else if ("image".equals(name)) {
                    // While inside the channel's image block, its title and link are skipped, so
                    // they cannot overwrite the channel's own title and link.
                    inImage = true;
                } else if ("url".equals(name) && inImage && episode == null) {
                    channel.image = parser.nextText().trim();
                } else if ("title".equals(name) && !inImage) {
                    target.title = parser.nextText().trim();
                } else if ("itunes:author".equals(name)) {
                    target.author = parser.nextText().trim();
                } else if ("link".equals(name) && !inImage) {
                    target.link = parser.nextText().trim();
                } else if ("itunes:image".equals(name)) {
                    // The cover is in the href attribute rather than in text, so the parser is not
                    // advanced here.
                    target.image = parser.getAttributeValue(null, "href");
                } else if ("itunes:duration".equals(name)) {
                    target.duration = parseDuration(parser.nextText().trim());
                } else if ("enclosure".equals(name) && episode != null) {
                    final String type = parser.getAttributeValue(null, "type");
                    if (type == null || type.startsWith("audio/")) {
                        episode.enclosure = parser.getAttributeValue(null, "url");
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                final String name = parser.getName();
                if ("item".equals(name)) {
                    // An item with no usable enclosure is dropped, so the track list can be
                    // shorter than the feed's item list.
                    if (!TextUtils.isEmpty(episode.enclosure)) {
                        episodes.add(episode);
                    }
                    episode = null;
                } else if ("image".equals(name)) {
                    inImage = false;
                }
            }
            // nextText leaves the parser on the element's END_TAG, so next() moves on to the
            // following event.
            eventType = parser.next();
        }

        final ArrayList<GOAudioTrackItem> items = new ArrayList<>(episodes.size());
        for (Episode e : episodes) {
            final GOAudioTrackItem item = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypeUnknown, url);
            item.setTrackName(e.title);
            item.setTrackUrl(e.enclosure);
            item.setShareURL(TextUtils.isEmpty(e.link) ? e.enclosure : e.link);
            item.setArtistName(TextUtils.isEmpty(e.author) ? channel.author : e.author);
            // The album name is always the channel title, even when an item has a title of its
            // own.
            item.setAlbumName(channel.title);
            final String image = TextUtils.isEmpty(e.image) ? channel.image : e.image;
            if (!TextUtils.isEmpty(image)) {
                item.setAlbumImageURL(image);
                item.setAlbumThumbnailURL(image);
            }
            // A duration of 0, whether missing or unreadable, leaves the track duration unset.
            if (e.duration > 0) {
                item.setTrackDuration(e.duration);
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Milliseconds of "h:mm:ss", "mm:ss" or a number of seconds; 0 when unreadable.
     */
    private static long parseDuration(String text) {
        // Each colon-separated part multiplies the running total by 60 before it is added.
        // "1:02:03" gives (1*60+2)*60+3 = 3723 s, which is 3723000 ms. "42:10" gives 2530 s. An
        // empty text splits into one empty part, which fails to parse and gives 0.
        long seconds = 0;
        try {
            for (String part : text.split(":")) {
                seconds = seconds * 60 + Long.parseLong(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds * 1000L;
    }

    /**
     * A mutable holder filled field by field while parsing. duration is in milliseconds, and 0
     * means unknown.
     */
    private static class Episode {
        String title;
        String author;
        String link;
        String image;
        String enclosure;
        long duration;
    }
}
