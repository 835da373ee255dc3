/*
 * Maps partner names to the Partner enum and derives partner flags and the onboarding
 * configuration from whatever getCurrentPartner resolves. Each derived property calls
 * getCurrentPartner again on every read, so none of them caches a result. One shared instance is
 * reached through the companion's instance property.
 */
package com.allevan.android.goevent.goframework.manager

import com.allevan.android.goevent.modules.base.onboarding.config.OnBoardingConfig
import com.allevan.android.goevent.modules.base.onboarding.config.SpotifyOnBoardingConfig

class PartnerManager {

    enum class Partner(val partnerName: String) {
        Direct("direct"),
        Spotify("spotify"),
        Deezer("deezer"),
        Livenation("livenation"),
        Scorpio("scorpio"),
        Volt("volt")
    }

    /**
     * Keyed by partnerName, so "deezer" maps to Deezer; the names are distinct, so each enum value
     * gets its own entry.
     */
    private val partnersByName = Partner.values().associateBy { it.partnerName }

    fun getMap() = partnersByName

    // Unknown partner codes fall back to Direct
    fun getCurrentPartner() = partnersByName["fnac"] ?: Partner.Direct

    val onBoardingConfig
        get() = when (getCurrentPartner()) {
            Partner.Spotify -> SpotifyOnBoardingConfig()
            else -> OnBoardingConfig()
        }
    val isSpotifyPartner
        get() = getCurrentPartner() == Partner.Spotify

    val isDeezerPartner
        get() = getCurrentPartner() == Partner.Deezer

    val isLnePartner
        get() = getCurrentPartner() == Partner.Livenation

    private object SingletonHolder {
        val manager = PartnerManager()
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so the first read of instance builds
         * SingletonHolder's manager just once.
         */
        private val lazyInstance = lazy { SingletonHolder.manager }

        val instance: PartnerManager
            get() {
                return lazyInstance.value
            }
    }
}
