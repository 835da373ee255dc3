/*
 * Model of one advertisement, filled by Gson through @SerializedName or built directly with the
 * constructor. The state and type enums are serialized as strings of their integer codes, and
 * fromValue maps an int back to a constant, returning null for unknown codes. getImage builds an
 * image key from the ad type, id, image suffix and current language code, caches it on first use,
 * and asks the image manager for the drawable. Per-list visibility flags are boxed Booleans read
 * directly by callers.
 */
package com.allevan.android.goevent.modules.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.Date;
import java.util.Locale;

public class Ad implements GOUtils.BaseType {

    public enum AdState {

        @SerializedName("0")
        Inactive(0),
        @SerializedName("1")
        Active(1),
        @SerializedName("2")
        Scheduled(2);

        /**
         * Holds the same number as the constant's serialized name.
         */
        private int value;

        private AdState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static AdState fromValue(final int v) {
            switch (v) {
                case 0 :
                    return Inactive;
                case 1:
                    return Active;
                case 2:
                    return Scheduled;
                default:
                    // An unknown code gives null instead of throwing, so callers must check the
                    // result.
                    return null;
            }
        }
    }

    public enum AdType {

        @SerializedName("1")
        Banner(1),
        @SerializedName("2")
        Interstitial(2);

        private int value;

        private AdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static AdType fromValue(final int v) {
            switch (v) {
                case 1:
                    return Banner;
                case 2:
                    return Interstitial;
                default:
                    return null;
            }
        }
    }

    public enum AdDisplayPlace {
        Undefined,
        Schedule,
        Artists,
        Venues,
        Events,
        Discover
    }

    @SerializedName("id")
    private int id;
    @SerializedName("ad_type")
    private AdType adType;
    @SerializedName("link")
    private String link;
    @SerializedName("state")
    private AdState adState;
    @SerializedName("start_datetime")
    private Date startDateTime;
    @SerializedName("end_datetime")
    private Date endDateTime;
    @SerializedName("image_suffix")
    private String imageSuffix;
    @SerializedName("weight")
    private int weight;
    /**
     * Boxed Booleans stay null when the JSON omits the key, which is different from false.
     */
    @SerializedName("enabled_on_show_list")
    public Boolean shouldShowSchedule;
    @SerializedName("enabled_on_event_list")
    public Boolean shouldShowEvents;
    @SerializedName("enabled_on_venue_list")
    public Boolean shouldShowVenues;
    @SerializedName("enabled_on_artist_list")
    public Boolean shouldShowArtists;
    @SerializedName("enabled_on_discover_screen")
    public Boolean shouldShowDiscover;

    /**
     * Transient, so neither Gson nor Java serialization writes it, and it is rebuilt lazily.
     */
    private transient String cachedImageKey;
    /**
     * Holds the type code, id, suffix and language code in that order; for example Banner, id 42,
     * suffix "a" and language "en" give "ad_1_42_a_en".
     */
    private static String imageKeyFormat = "ad_%d_%d_%s_%s";

    public static int AD_DISCOVER_ROW_INDEX = 1;
    public static int AD_ROW_INDEX = 2;

    public Ad(int id, AdType adType, AdState adState, Date startDateTime, Date endDateTime, int weight, String imageSuffix, String link) {
        this.id = id;
        this.adType = adType;
        this.adState = adState;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.weight = weight;
        // Left null so the key is built on the first getImage call.
        this.cachedImageKey = null;
        this.imageSuffix = imageSuffix;
        this.link = link;
    }

    public int getId() {
        return id;
    }

    public int getWeight() {
        return weight;
    }

    public Drawable getImage(Context context) {
        // Once cached, the key keeps the language code from its first call. With no suffix, the
        // key stays null and null is passed to the image manager.
        if (imageSuffix != null && cachedImageKey == null) {
            // Locale.US keeps the %d digits in ASCII whatever the device locale is.
            cachedImageKey = String.format(Locale.US, imageKeyFormat, adType.getValue(), id, imageSuffix, GOLocaleManager.Companion.from(context).getLanguageStringCode());
        }

        return GOImageManager.from(context).getImageDrawable(cachedImageKey);
    }

    public AdType getAdType() {
        return adType;
    }

    public AdState getAdState() {
        return adState;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public String getLink() {
        return link;
    }

    @Override
    public int getBaseType() {
        // Every Ad returns this same fixed type code.
        return 8;
    }
}
