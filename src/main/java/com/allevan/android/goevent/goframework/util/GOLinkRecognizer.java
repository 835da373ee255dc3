package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.manager.PartnerManager;
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerFullFragmentNext;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;

import java.util.regex.Pattern;

public class GOLinkRecognizer {

    /**
     * Lower-case substrings that getFastAudioLinkType tests with plain contains checks, so they
     * match anywhere in the string and are case-sensitive.
     */
    public static final String SPOTIFY_LINK = "spotify";
    public static final String SOUNDCLOUC_LINK = "soundcloud";
    public static final String QOBUZ_LINK = "qobuz";
    public static final String DEEZER_LINK = "deezer";
    public static final String APPLEMUSIC_LINK = "itunes";

    /**
     * Each pattern is used with matches(), so it must cover the whole input; the leading and
     * trailing .* turn each one into a case-sensitive "contains" test, e.g. text holding "twitter"
     * matches but "Twitter" does not.
     */
    private static Pattern twitterPattern = Pattern.compile(".*twitter.*");
    private static Pattern facebookPattern = Pattern.compile(".*facebook.*");
    private static Pattern instagramPattern = Pattern.compile(".*instagram.*");
    private static Pattern mySpacePattern = Pattern.compile(".*myspace.*");
    private static Pattern dailymotionPattern = Pattern.compile(".*dailymotion.*");
    private static Pattern vimeoPattern = Pattern.compile(".*vimeo.*");
    /**
     * Matches both the long host name and the short youtu.be form; the escaped dot means only a
     * literal dot counts there.
     */
    private static Pattern youtubePattern = Pattern.compile(".*(youtube|youtu\\.be).*");
    private static Pattern soundcloudPattern = Pattern.compile(".*soundcloud.*");
    private static Pattern deezerPattern = Pattern.compile(".*deezer.*");
    /**
     * Accepts only item links: the URI form spotify:track:ID, spotify:album:ID, spotify:artist:ID
     * or spotify:playlist:ID, with an optional user:NAME: before playlist, or the web form
     * spotify.com/track/ID and the like, again with an optional user/NAME/ segment before
     * playlist.
     */
    private static Pattern spotifyLinkPattern = Pattern.compile("(spotify:(track|artist|album|(user:.+:)?playlist):.+)|(.*spotify\\.com/(track|artist|album|(user/.+/)?playlist)/.+)");
    /**
     * Broad test for anything mentioning Spotify; getLinkType uses it to claim the input before
     * narrowing with spotifyLinkPattern.
     */
    private static Pattern spotifyAnyPattern = Pattern.compile("(spotify:.+)|(.*spotify.*)");
    private static Pattern qobuzPattern = Pattern.compile(".*qobuz.*");
    private static Pattern arteTvPattern = Pattern.compile(".*arte\\.tv.*");
    /**
     * Used only by isFnacSpectaclesUrl, not by getLinkType; it also matches any string containing
     * /manifestation/ whatever the host.
     */
    private static Pattern fnacSpectaclesPattern = Pattern.compile(".*(fnacspectacles\\.com|/manifestation/).*");
    /**
     * An optional leading plus, then only digits, dots, dashes and whitespace; for example "+33
     * 1.23-45" matches, while any letter makes it fail.
     */
    private static Pattern telPattern = Pattern.compile("\\+?[\\d\\.\\-\\s]*");
    /**
     * Requires 2 to 4 letters after the last dot and nothing before or after the address, so a
     * "mailto:" prefix or surrounding spaces make it fail.
     */
    private static Pattern mailPattern = Pattern.compile("[A-Z0-9a-z\\._%\\+\\-]+@[A-Za-z0-9\\.\\-]+\\.[A-Za-z]{2,4}");
    private static Pattern appleMusicPattern = Pattern.compile(".*itunes.apple.com.*");
    private static Pattern bandcampPattern = Pattern.compile(".*bandcamp.*");
    private static Pattern bandpagePattern = Pattern.compile(".*bandpage.*");
    private static Pattern beatportPattern = Pattern.compile(".*beatport.*");
    private static Pattern cultureboxPattern = Pattern.compile(".*culturebox.francetvinfo.fr.*");
    private static Pattern lastfmPattern = Pattern.compile(".*last.fm.*");
    private static Pattern mixcloudPattern = Pattern.compile(".*mixcloud.*");
    private static Pattern musicbrainzPattern = Pattern.compile(".*musicbrainz.*");
    private static Pattern napsterPattern = Pattern.compile(".*napster.*");
    private static Pattern openauraPattern = Pattern.compile(".*openaura.*");
    private static Pattern pandoraPattern = Pattern.compile(".*pandora.*");
    private static Pattern redBullMusicAcademyPattern = Pattern.compile(".*redbullmusicacademy.*");
    private static Pattern residentAdvisorPattern = Pattern.compile(".*residentadvisor.*");
    private static Pattern vevoPattern = Pattern.compile(".*vevo.*");
    private static Pattern wikipediaPattern = Pattern.compile(".*wikipedia.*");

    /**
     * Per-instance flag behind the WEBSITE/OTHER_WEBSITE split; the first unmatched link in
     * getLinkType sets it, and only reset() clears it.
     */
    private boolean websiteReported;

    public enum LinkType {
        UNKNOWN,
        TWITTER,
        FACEBOOK,
        INSTAGRAM,
        MY_SPACE,
        DAILYMOTION,
        VIMEO,
        YOUTUBE,
        WEBSITE,
        OTHER_WEBSITE,
        SOUNDCLOUD,
        DEEZER,
        SPOTIFY,
        QOBUZ,
        ARTE_LIVE_WEB,
        TEL,
        MAIL,
        BANDCAMP,
        BANDPAGE,
        BEATPORT,
        CULTUREBOX,
        LASTFM,
        MIXCLOUD,
        MUSICBRAINZ,
        NAPSTER,
        OPENAURA,
        PANDORA,
        REDBULLMUSICACADEMY,
        RESIDENTADVISOR,
        VEVO,
        WIKIPEDIA,
        APPLEMUSIC
    }

    /**
     * Playback route for audio; getStreamingServiceType picks the Partner variants from
     * PartnerManager flags.
     */
    public enum StreamingServiceType{
        Direct,
        Spotify,
        SpotifyPartner,
        Deezer,
        DeezerPartner,
        Soundcloud,
        Qobuz,
        AppleMusic
    }

    /**
     * Returns the first match in a fixed order, so the order settles overlaps: a string containing
     * both "youtube" and "facebook" is YOUTUBE, and one containing "deezer" and "spotify" is
     * DEEZER. It is an instance method because of the websiteReported side effect: calling it
     * twice on the same unmatched string gives WEBSITE, then OTHER_WEBSITE. Empty or null input
     * returns UNKNOWN without touching the flag.
     */
    public LinkType getLinkType(CharSequence url) {
        LinkType type = LinkType.UNKNOWN;

        if (TextUtils.isEmpty(url)) {
            return type;
        } else if (youtubePattern.matcher(url).matches()) {
            return LinkType.YOUTUBE;
        } else if (vimeoPattern.matcher(url).matches()) {
            return LinkType.VIMEO;
        } else if (dailymotionPattern.matcher(url).matches()) {
            return LinkType.DAILYMOTION;
        } else if (twitterPattern.matcher(url).matches()) {
            return LinkType.TWITTER;
        } else if (facebookPattern.matcher(url).matches()) {
            return LinkType.FACEBOOK;
        } else if (instagramPattern.matcher(url).matches()) {
            return LinkType.INSTAGRAM;
        } else if (mySpacePattern.matcher(url).matches()) {
            return LinkType.MY_SPACE;
        } else if (soundcloudPattern.matcher(url).matches()) {
            return LinkType.SOUNDCLOUD;
        } else if (deezerPattern.matcher(url).matches()) {
            return LinkType.DEEZER;
        } else if (spotifyAnyPattern.matcher(url).matches()) {
            if (spotifyLinkPattern.matcher(url).matches()) {
                return LinkType.SPOTIFY;
            } else {
                return LinkType.UNKNOWN;
            }
        } else if (qobuzPattern.matcher(url).matches()) {
            return LinkType.QOBUZ;
        } else if (arteTvPattern.matcher(url).matches()) {
            return LinkType.ARTE_LIVE_WEB;
        } else if (telPattern.matcher(url).matches()) {
            return LinkType.TEL;
        } else if (mailPattern.matcher(url).matches()) {
            return LinkType.MAIL;
        } else if(appleMusicPattern.matcher(url).matches()){
            return LinkType.APPLEMUSIC;
        } else if(bandcampPattern.matcher(url).matches()){
            return LinkType.BANDCAMP;
        } else if(bandpagePattern.matcher(url).matches()){
            return LinkType.BANDPAGE;
        } else if(beatportPattern.matcher(url).matches()){
            return LinkType.BEATPORT;
        } else if(cultureboxPattern.matcher(url).matches()){
            return LinkType.CULTUREBOX;
        } else if(lastfmPattern.matcher(url).matches()){
            return LinkType.LASTFM;
        } else if(mixcloudPattern.matcher(url).matches()){
            return LinkType.MIXCLOUD;
        } else if(musicbrainzPattern.matcher(url).matches()){
            return LinkType.MUSICBRAINZ;
        } else if(napsterPattern.matcher(url).matches()){
            return LinkType.NAPSTER;
        } else if(openauraPattern.matcher(url).matches()){
            return LinkType.OPENAURA;
        } else if(pandoraPattern.matcher(url).matches()){
            return LinkType.PANDORA;
        } else if(redBullMusicAcademyPattern.matcher(url).matches()){
            return LinkType.REDBULLMUSICACADEMY;
        } else if(residentAdvisorPattern.matcher(url).matches()){
            return LinkType.RESIDENTADVISOR;
        } else if(vevoPattern.matcher(url).matches()){
            return LinkType.VEVO;
        } else if(wikipediaPattern.matcher(url).matches()){
            return LinkType.WIKIPEDIA;
        } else if (!websiteReported) {
            websiteReported = true;
            return LinkType.WEBSITE;
        } else {
            return LinkType.OTHER_WEBSITE;
        }
    }

    /**
     * Maps a player AudioType to a playback route. The partner flags are read from the
     * PartnerManager singleton on each call, so the result for Spotify or Deezer follows the
     * current flags. A null audioType makes the switch throw NullPointerException.
     */
    public static StreamingServiceType getStreamingServiceType(GOAudioConstants.AudioType audioType){
        StreamingServiceType streamingServiceType;

        switch (audioType){
            case AudioTypeQobuz:
                streamingServiceType = StreamingServiceType.Qobuz;
                break;
            case AudioTypeSoundcloud:
                streamingServiceType = StreamingServiceType.Soundcloud;
                break;
            case AudioTypeSpotify:
                if(PartnerManager.Companion.getInstance().isSpotifyPartner()){
                    streamingServiceType = StreamingServiceType.SpotifyPartner;
                }else{
                    streamingServiceType = StreamingServiceType.Spotify;
                }
                break;
            case AudioTypeDeezerLive:
            // All three Deezer kinds share one route.
            case AudioTypeDeezerPlaylist:
            case AudioTypeDeezerArtistLive:
                if(PartnerManager.Companion.getInstance().isDeezerPartner()){
                    streamingServiceType = StreamingServiceType.DeezerPartner;
                }else{
                    streamingServiceType = StreamingServiceType.Deezer;
                }
                break;
            case AudioTypeAppleMusic:
                streamingServiceType = StreamingServiceType.AppleMusic;
                break;
            // Every other AudioType, including the AudioTypeUnknown that getAudioTypeFromLink
            // returns for unrecognized links, maps to Direct.
            default:
                streamingServiceType = StreamingServiceType.Direct;
                break;
        }

        return streamingServiceType;
    }

    /**
     * Substring-only check limited to five audio services that does not use the regular
     * expressions. Any string containing "spotify" is SPOTIFY here, even where getLinkType would
     * return UNKNOWN. The order is Deezer, SoundCloud, Spotify, Qobuz, Apple, so a string
     * containing both "deezer" and "spotify" is DEEZER.
     */
    public static LinkType getFastAudioLinkType(String url){
        if (TextUtils.isEmpty(url)) {
            return LinkType.UNKNOWN;
        }else if(!TextUtils.isEmpty("YOUR_DEEZER_APP_ID") && url.contains(DEEZER_LINK)){
            return LinkType.DEEZER;
        }else if(!TextUtils.isEmpty("YOUR_SOUNDCLOUD_CLIENT_ID") && url.contains(SOUNDCLOUC_LINK)){
            return LinkType.SOUNDCLOUD;
        }else if(url.contains(SPOTIFY_LINK)){
            return LinkType.SPOTIFY;
        }else if(url.contains(QOBUZ_LINK)){
            return LinkType.QOBUZ;
        }else if(url.contains(APPLEMUSIC_LINK)){
            // Plain "itunes" substring; unlike appleMusicPattern, it does not require the apple
            // host after it.
            return LinkType.APPLEMUSIC;
        }else{
            return LinkType.UNKNOWN;
        }
    }

    /**
     * Whole-string match of fnacSpectaclesPattern; unlike getLinkType there is no empty-input
     * guard, and an empty string simply does not match.
     */
    public static boolean isFnacSpectaclesUrl(CharSequence url) {
        return fnacSpectaclesPattern.matcher(url).matches();
    }

    /**
     * Clears the first-website flag so that the next unmatched link given to getLinkType is
     * WEBSITE again; call it before classifying a new set of links.
     */
    public void reset() {
        websiteReported = false;
    }

    /**
     * Normalizes a link for the intents built in getLinkIntent. Null or empty input is returned
     * unchanged. A null linkType with a non-empty link makes the switch throw
     * NullPointerException.
     */
    public static String sanitizeLink(LinkType linkType, String link) {
        if (TextUtils.isEmpty(link)) {
            return link;
        } else {
            switch (linkType) {
                case TEL :
                    // Trims the ends and removes dots and dashes but keeps inner spaces, e.g. "
                    // +33 1.23-45 " becomes "tel:+33 12345", the scheme that the dial intent
                    // parses.
                    return "tel:"+link.trim().replaceAll("\\.", "").replaceAll("-", "");
                case MAIL:
                // Mail addresses and spotify: URIs are returned exactly as given.
                case SPOTIFY:
                    break;
                default :
                    if (!link.startsWith("http://") && !link.startsWith("https://") && !link.startsWith("external://")){
                        return "http://" + link;
                    } else {
                        return link;
                    }

            }
            return link;
        }
    }

    /**
     * Converts a link to the player's AudioType through the substring check of
     * getFastAudioLinkType; anything outside the five services yields AudioTypeUnknown.
     */
    public static GOAudioConstants.AudioType getAudioTypeFromLink(String audioURL){
        LinkType linkType = GOLinkRecognizer.getFastAudioLinkType(audioURL);

        GOAudioConstants.AudioType audioType = GOAudioConstants.AudioType.AudioTypeUnknown;
        // Deezer links are split further: radio is tested before artist radio, and everything else
        // becomes a playlist, in the same order getLinkIntent uses.
        if(linkType == LinkType.DEEZER){
            //Deezer radio or playlist ?
            if(DeezerUtils.isRadioUrl(audioURL)){
                audioType = GOAudioConstants.AudioType.AudioTypeDeezerLive;
            }else if(DeezerUtils.isRadioArtistUrl(audioURL)){
                audioType = GOAudioConstants.AudioType.AudioTypeDeezerArtistLive;
            }else{
                audioType = GOAudioConstants.AudioType.AudioTypeDeezerPlaylist;
            }
        }else if(linkType == LinkType.SOUNDCLOUD){
            audioType = GOAudioConstants.AudioType.AudioTypeSoundcloud;
        }else if(linkType == LinkType.SPOTIFY){
            audioType = GOAudioConstants.AudioType.AudioTypeSpotify;
        }else if(linkType == LinkType.QOBUZ){
            audioType = GOAudioConstants.AudioType.AudioTypeQobuz;
        }else if(linkType == LinkType.APPLEMUSIC){
            audioType = GOAudioConstants.AudioType.AudioTypeAppleMusic;
        }

        return audioType;
    }

    /**
     * Builds, without starting, the intent for an already classified and sanitized link, and
     * returns null only when the link is empty. The five audio services open
     * AudioPlayerFullFragmentNext inside GOBlurModalOneFragmentActivity through FeatureHelper,
     * with a blurred background; mail, tel and all other types use standard system actions.
     */
    @Nullable
    public static Intent getLinkIntent(@NonNull final Context context, LinkType type, String link) {
        if(TextUtils.isEmpty(link)){
            return null;
        }

        Intent intent;

        //audio
        if(type == LinkType.SOUNDCLOUD && !TextUtils.isEmpty("YOUR_SOUNDCLOUD_CLIENT_ID")){
            // Each audio branch passes the same arguments: playback not yet started, the
            // AudioType, the raw link as the URL, and analytics disabled. Only the AudioType
            // differs between services.
            Bundle bundle = new Bundle();
            bundle.putBoolean("com.allevan.android.goevent.args.PLAYING", false);
            bundle.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeSoundcloud);
            bundle.putString("com.allevan.android.goevent.args.AUDIO_URL", link);
            bundle.putBoolean("com.allevan.android.goevent.goframework.args.NO_ANALYTICS", true);

            intent = FeatureHelper.createModalFragmentActivity(context, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragmentNext.class, bundle);
            intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);

        }else if(type == LinkType.APPLEMUSIC){
            Bundle bundle = new Bundle();
            bundle.putBoolean("com.allevan.android.goevent.args.PLAYING", false);
            bundle.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeAppleMusic);
            bundle.putString("com.allevan.android.goevent.args.AUDIO_URL", link);
            bundle.putBoolean("com.allevan.android.goevent.goframework.args.NO_ANALYTICS", true);

            intent = FeatureHelper.createModalFragmentActivity(context, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragmentNext.class, bundle);
            intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
        }else if(type == LinkType.DEEZER && !TextUtils.isEmpty("YOUR_DEEZER_APP_ID")){
            Bundle bundle = new Bundle();
            bundle.putBoolean("com.allevan.android.goevent.args.PLAYING", false);

            //Deezer radio or playlist ?
            if(DeezerUtils.isRadioUrl(link)){
                // Uses the same radio, artist radio, playlist order as getAudioTypeFromLink, so
                // both paths give a Deezer link the same AudioType.
                bundle.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeDeezerLive);
            }else if(DeezerUtils.isRadioArtistUrl(link)){
                bundle.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeDeezerArtistLive);
            }else{
                bundle.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeDeezerPlaylist);
            }

            bundle.putString("com.allevan.android.goevent.args.AUDIO_URL", link);
            bundle.putBoolean("com.allevan.android.goevent.goframework.args.NO_ANALYTICS", true);

            intent = FeatureHelper.createModalFragmentActivity(context, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragmentNext.class, bundle);
            intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
        }else if(type == LinkType.SPOTIFY){
            Bundle bundle = new Bundle();
            bundle.putBoolean("com.allevan.android.goevent.args.PLAYING", false);
            bundle.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeSpotify);
            bundle.putString("com.allevan.android.goevent.args.AUDIO_URL", link);
            bundle.putBoolean("com.allevan.android.goevent.goframework.args.NO_ANALYTICS", true);

            intent = FeatureHelper.createModalFragmentActivity(context, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragmentNext.class, bundle);
            intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
        }else if(type == LinkType.QOBUZ){
            Bundle bundle = new Bundle();
            bundle.putBoolean("com.allevan.android.goevent.args.PLAYING", false);
            bundle.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeQobuz);
            bundle.putString("com.allevan.android.goevent.args.AUDIO_URL", link);
            bundle.putBoolean("com.allevan.android.goevent.goframework.args.NO_ANALYTICS", true);

            intent = FeatureHelper.createModalFragmentActivity(context, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragmentNext.class, bundle);
            intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
        }else if(type == LinkType.MAIL){
            // Compose action with the address as the only recipient in EXTRA_EMAIL; the link is
            // not turned into a mailto: URI.
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{link});
        }else if(type == LinkType.TEL){
            // Uses the link as the dial data, so it relies on the "tel:" form that sanitizeLink
            // builds for TEL.
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(link));
        }else{
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }

        return intent;
    }
}
