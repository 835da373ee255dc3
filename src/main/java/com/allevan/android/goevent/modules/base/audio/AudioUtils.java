/*
 * Static lookups keyed by GOAudioConstants.AudioType. getSyncingIntent maps a type and URL to a
 * service intent carrying EXTRA_URL, getStreamingServiceImageId maps a type to a drawable name
 * that GOImageManager resolves, and getStreamingServiceListener maps a type to a connect click
 * listener. Any type missing from a switch yields null, so callers must handle null. An unknown
 * link goes to the podcast service only when its URL looks like a feed.
 */
package com.allevan.android.goevent.modules.base.audio;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.deezer.sdk.model.Track;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic.AppleMusicService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic.AppleMusicServiceOnClickConnectListener;
import com.allevan.android.goevent.modules.base.audio.streamingservice.custom.PodcastsService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerServiceOnConnectListener;
import com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz.QobuzServiceOnClickConnectListener;
import com.allevan.android.goevent.modules.base.audio.streamingservice.spotify.SpotifyService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.spotify.SpotifyServiceOnClickConnectListener;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Per streaming service: the playlist service that resolves a link into tracks, the service logo
 * and the click listener that connects the user's account.
 */
public class AudioUtils {

    /**
     * matches() must cover the whole string, hence the leading and trailing .*. A URL matches if
     * .rss, .xml, /rss, /feed or podcast appears anywhere in it, in any letter case. So a path
     * with /Feed/ in the middle matches, and .rss or .xml need not be at the end.
     */
    private static final Pattern podcastPattern = Pattern.compile(".*(\\.rss|\\.xml|/rss|/feed|podcast).*", Pattern.CASE_INSENSITIVE);

    private AudioUtils() {
    }

    @Nullable
    public static Intent getSyncingIntent(Context context, GOAudioConstants.AudioType audioType, String audioUrl) {
        // The variant for callers that have no Deezer tracks.
        return getSyncingIntent(context, audioType, audioUrl, null);
    }

    /**
     * The intent of the playlist service that turns audioUrl into tracks, or null when the link
     * is played as it is (radios, SoundCloud, Qobuz, direct streams). Deezer tracks already known
     * are handed to DeezerService instead of being requested again.
     */
    @Nullable
    public static Intent getSyncingIntent(Context context, GOAudioConstants.AudioType audioType, String audioUrl, @Nullable ArrayList<Track> deezerTracks) {
        // Any missing input yields null, the same value as for a link that is played directly, so
        // callers cannot tell the two cases apart.
        if (context == null || audioType == null || TextUtils.isEmpty(audioUrl)) {
            return null;
        }

        Class<?> service = null;
        switch (audioType) {
            case AudioTypeSpotify:
                service = SpotifyService.class;
                break;
            case AudioTypeDeezerPlaylist:
                service = DeezerService.class;
                break;
            case AudioTypeAppleMusic:
                service = AppleMusicService.class;
                break;
            case AudioTypeUnknown:
                // Only this case looks at the URL; every other type is decided by its type alone.
                if (podcastPattern.matcher(audioUrl).matches()) {
                    service = PodcastsService.class;
                }
                break;
            default:
                break;
        }
        // Reached both for types with no service and for unknown links that do not look like a
        // feed.
        if (service == null) {
            return null;
        }

        Intent intent = new Intent(context, service);
        intent.putExtra(AbstractAudioPlaylistService.EXTRA_URL, audioUrl);
        // Added for any resolved type whenever the list is non-null, not only for the Deezer
        // playlist type.
        if (deezerTracks != null) {
            intent.putParcelableArrayListExtra(DeezerService.EXTRA_TRACKS, deezerTracks);
        }
        return intent;
    }

    /**
     * The small logo of the service, or null for links played directly.
     */
    @Nullable
    public static Drawable getStreamingServiceImageId(Context context, GOAudioConstants.AudioType audioType) {
        String imageName;
        // audioType must be non-null, because a Java switch on a null enum throws
        // NullPointerException; getSyncingIntent checks for that case but this method does not.
        switch (audioType) {
            case AudioTypeQobuz:
                imageName = "qobuz_logo_small";
                break;
            case AudioTypeDeezerLive:
            case AudioTypeDeezerPlaylist:
            case AudioTypeDeezerArtistLive:
                imageName = "deezer_logo_small";
                break;
            case AudioTypeSpotify:
                imageName = "spotify_logo_small";
                break;
            case AudioTypeSoundcloud:
                imageName = "soundcloud_logo_small";
                break;
            case AudioTypeAppleMusic:
                // The Apple Music logo name includes the language code, so a code de selects
                // applemusic_logo_small_de. Locale.US keeps the formatting independent of the
                // device locale.
                imageName = String.format(Locale.US, "applemusic_logo_small_%s", GOLocaleManager.Companion.from(context).getLanguageStringCode());
                break;
            default:
                return null;
        }
        // Whatever GOImageManager returns for the name, including null, is returned as it is.
        return GOImageManager.from(context).getDesignDrawable(imageName);
    }

    /**
     * The listener that logs the user into the service (Deezer reports to connectionListener), or
     * null for services without an account.
     */
    @Nullable
    public static View.OnClickListener getStreamingServiceListener(FragmentActivity activity, GOAudioConstants.AudioType audioType, AudioServiceConnectionListener connectionListener) {
        // The same non-null audioType precondition applies here. The three Deezer types share one
        // listener class, and only that class receives connectionListener; the others take just
        // the activity.
        switch (audioType) {
            case AudioTypeDeezerLive:
            case AudioTypeDeezerPlaylist:
            case AudioTypeDeezerArtistLive:
                return new DeezerServiceOnConnectListener(activity, connectionListener);
            case AudioTypeSpotify:
                return new SpotifyServiceOnClickConnectListener(activity);
            case AudioTypeAppleMusic:
                return new AppleMusicServiceOnClickConnectListener(activity);
            case AudioTypeQobuz:
                return new QobuzServiceOnClickConnectListener(activity);
            default:
                return null;
        }
    }
}
