/*
 * Keeps the ad configuration in one shared instance and picks ads to display by weight. Both
 * creation and flush parse the ad_config JSON from the config manager into banner and interstitial
 * lists, and ads of any other type are dropped. getAdBanner narrows the banners to those flagged
 * for a display place, while adInterstitial uses the whole interstitial list. Both go through
 * pickWeightedAd, which discards unusable ads and draws one at random in proportion to its weight.
 */
package com.allevan.android.goevent.goframework.manager

import android.content.Context

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.allevan.android.goevent.modules.ads.Ad

import java.util.Random

class GOAdManager private constructor(context: Context) : GOManager {

    private lateinit var context: Context

    private val banners = ArrayList<Ad>()
    private val interstitials = ArrayList<Ad>()

    private val random = Random()


    init {
        init(context)
    }


    /****************************************************************************
     * Init AdManager
     */
    private fun init(context: Context) {
        // Holds the application context so the long-lived instance keeps no reference to an
        // activity.
        this.context = context.applicationContext

        // Clearing first makes a flush replace both lists rather than append duplicates.
        banners.clear()
        interstitials.clear()

        val json = GOConfigManager.from(this.context).getString("ad_config")

        val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()
        val type = object : TypeToken<ArrayList<Ad>>() {}.type
        // Gson returns null for a null or empty config string, and both lists then stay empty.
        val ads: ArrayList<Ad>? = gson.fromJson<ArrayList<Ad>>(json, type)

        if (ads != null) {
            for (ad in ads)
            {
                if (ad.adType.value == Ad.AdType.Banner.value) {
                    banners.add(ad)
                }
                else if (ad.adType.value == Ad.AdType.Interstitial.value) {
                    interstitials.add(ad)
                }
            }
        }
    }


    /****************************************************************************
     * Accessors
     */
    fun getAdBanner(place: Ad.AdDisplayPlace): Ad?
    {
        val ads = ArrayList<Ad>()

        for (ad in banners)
        {
            when (place)
            {
                Ad.AdDisplayPlace.Events -> if (ad.shouldShowEvents) ads.add(ad)
                Ad.AdDisplayPlace.Venues -> if (ad.shouldShowVenues) ads.add(ad)
                Ad.AdDisplayPlace.Artists -> if (ad.shouldShowArtists) ads.add(ad)
                Ad.AdDisplayPlace.Discover -> if (ad.shouldShowDiscover) ads.add(ad)
                Ad.AdDisplayPlace.Schedule -> if (ad.shouldShowSchedule) ads.add(ad)
                else -> {}
            }
        }

        // Returns null when no banner is flagged for the place, including places the when does not
        // list.
        return pickWeightedAd(ads)
    }

    val adInterstitial: Ad?
        get() = pickWeightedAd(interstitials)

    private fun pickWeightedAd(ads: ArrayList<Ad>): Ad? {
        val adsFinal = ArrayList<Ad>()
        var cumulatedWeight = 0
        var totalWeight = 0

        // Return the ad when there is only one, otherwise collect the ads to pick from
        for (ad in ads) {
            // Ads without an image or with zero weight are never returned, and only the kept ads
            // add to totalWeight.
            if (ad.getImage(context) == null || ad.weight == 0)
                continue

            adsFinal.add(ad)
            totalWeight += ad.weight
        }

        if (adsFinal.size == 1)
            return adsFinal[0]

        // Pick ad based on weight
        if (adsFinal.size > 1) {
            // Example: weights 2 and 3 give totalWeight 5, so rand 0 or 1 selects the first ad and
            // 2 to 4 selects the second.
            val rand = random.nextInt(totalWeight)
            for (ad in adsFinal) {
                if (rand >= cumulatedWeight && rand < cumulatedWeight + ad.weight)
                    return ad
                cumulatedWeight += ad.weight
            }
        }
        return null
    }


    /**
     * ****************************************************************************
     * Lifecycle
     */
    override fun flush(context: Context) {
        init(context)
    }


    companion object {

        private var instance: GOAdManager? = null

        /**
         * The instance is created from the first caller's context, and later contexts are ignored
         * until flush.
         */
        fun from(context: Context): GOAdManager {
            if (instance == null)
                instance = GOAdManager(context)
            return instance!!
        }
    }
}
