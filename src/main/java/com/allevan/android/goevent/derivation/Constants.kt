/*
 * Holds app-wide settings in a companion object, plus enums that map stored names to values used
 * elsewhere. DiscoverSortMode turns a stored mode name into an SQL ORDER BY fragment. Channel
 * describes notification channels: on Android 8.0 and later, asking for a channel ID first
 * registers that channel with the NotificationManager. The same ID is returned on every Android
 * version.
 */
package com.allevan.android.goevent.derivation

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.os.Build
import android.support.annotation.RequiresApi

import com.allevan.android.goevent.goframework.util.Time

interface Constants {

    companion object {
        const val PACKAGE_NAME = "com.example.eventapp"
        const val QUANTCAST_API_KEY: String = "YOUR_QUANTCAST_API_KEY"
        /**
         * Written as (-1).toLong() so the constant is typed Long rather than Int.
         */
        const val ALERT_TIME_BEFORE_NO_REMINDER = (-1).toLong()
        const val VENUE_IMAGE_ENABLED = true
        const val FACEBOOK_PLACES_MODE = true
        const val DEFAULT_PREFS_NOTIFICATION = true
        /**
         * Metres times 1.09361 gives yards; for example, 100 m becomes about 109.4 yd.
         */
        const val M_TO_YARDS = 1.09361f
        /**
         * Kilometres times 0.62137 gives miles; for example, 5 km becomes about 3.11 mi.
         */
        const val KM_TO_MILES = 0.62137f
        const val DEFAULT_TAG_COLOR = 0
        const val GENERIC_SEPARATOR = ","
        /**
         * Two units of Time.GD_SECOND; a plain val computed when the companion initialises, not a
         * compile-time const.
         */
        val SPLASHSCREEN_DURATION = Time.GD_SECOND * 2
    }

    @Deprecated("")
    enum class FacebookCheckinsMode {
        Disabled, Local, Distant
    }

    enum class FavoriteMode {
        Disabled, ArtistEvent, Show
    }

    enum class DiscoverSortMode(val modeName: String) {
        Random("random"),
        Alphabetical("alphabetical"),
        HeadlinersThenAlphabetical("headliners_then_alphabetical"),
        HeadlinersThenRandom("headliners_then_random");

        companion object {
            /**
             * Matches on modeName, not on the enum name, and is case-sensitive.
             * "headliners_then_random" gives HeadlinersThenRandom, but "Random" matches nothing
             * and returns defaultValue.
             */
            fun fromString(name: String, defaultValue: DiscoverSortMode): DiscoverSortMode {
                for (value in values()) {
                    if (value.modeName == name) {
                        return value
                    }
                }
                return defaultValue
            }
        }

        /**
         * An ORDER BY fragment. "SortOrder IS NULL ASC" puts rows that have a SortOrder (false, 0)
         * before rows without one (true, 1). Ties are then broken by SortOrder, and after that by
         * localized title or at random.
         */
        val requestSortOrder: String
            get() = when (this) {
                Random -> "RANDOM()"
                Alphabetical -> "TitleOrder COLLATE LOCALIZED ASC"
                HeadlinersThenAlphabetical -> "SortOrder IS NULL ASC, SortOrder ASC, TitleOrder COLLATE LOCALIZED ASC"
                HeadlinersThenRandom -> "SortOrder IS NULL ASC, SortOrder ASC, RANDOM()"
            }
    }

    /**
     * Before, during and after map to -1, 0 and 1; Unknown uses Int.MIN_VALUE so it cannot collide
     * with them.
     */
    enum class GOSchedulePeriod(val value: Int) {
        Before(-1), During(0), After(1), Unknown(Int.MIN_VALUE)
    }

    /**
     * importance is always passed to the channel; contentType and usage are read only when sound
     * is false.
     */
    enum class Channel(
        val importance: Int,
        private val contentType: Int,
        private val usage: Int,
        private val sound: Boolean = true
    ) {
        Default(
            importance = NotificationManager.IMPORTANCE_DEFAULT,
            contentType = AudioAttributes.CONTENT_TYPE_UNKNOWN,
            usage = AudioAttributes.USAGE_UNKNOWN
        ),
        /**
         * Audio is the only entry built with sound = false, so only its channel is created silent.
         */
        Audio(NotificationManager.IMPORTANCE_DEFAULT, AudioAttributes.CONTENT_TYPE_MUSIC, AudioAttributes.USAGE_MEDIA, false),
        Notification(NotificationManager.IMPORTANCE_HIGH, AudioAttributes.CONTENT_TYPE_UNKNOWN, AudioAttributes.USAGE_UNKNOWN),
        Reminder(NotificationManager.IMPORTANCE_HIGH, AudioAttributes.CONTENT_TYPE_UNKNOWN, AudioAttributes.USAGE_UNKNOWN),
        Beacon(NotificationManager.IMPORTANCE_DEFAULT, AudioAttributes.CONTENT_TYPE_UNKNOWN, AudioAttributes.USAGE_UNKNOWN),
        Photo(NotificationManager.IMPORTANCE_HIGH, AudioAttributes.CONTENT_TYPE_UNKNOWN, AudioAttributes.USAGE_UNKNOWN)
        ;

        /**
         * For example, "com.allevan.android.goevent.derivation.Constants.Reminder"; renaming an
         * entry changes its ID.
         */
        private val channelId: String = "${Constants::class.java.name}.$name"

        /**
         * On Android 8.0 and later, the channel is registered on every call before the ID is
         * returned. Once a channel exists, the platform keeps its importance and sound, so later
         * changes here do not reach existing installs.
         */
        fun getChannelId(context: Context): String {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannel(context.applicationContext)
            }
            return channelId
        }

        @RequiresApi(Build.VERSION_CODES.O)
        private fun createChannel(context: Context) {
            // The enum name doubles as the channel name the user sees.
            val notificationChannel = NotificationChannel(channelId, name, importance)
            if (!sound) {
                val attributes = AudioAttributes.Builder().also {
                    it.setContentType(contentType)
                    it.setUsage(usage)
                }.build()
                // A null sound Uri mutes the channel, while still tagging it with the given audio
                // attributes.
                notificationChannel.setSound(null, attributes)
            }
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(notificationChannel)
        }
    }
}
