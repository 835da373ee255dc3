package com.allevan.android.goevent.modules.partner.deezer

/**
 * Groups Deezer-related numeric keys by the kind of flag they identify.
 */
class DeezerConfiguration {

    /**
     * Keys whose values turn Deezer features on or off.
     */
    interface FeatureFlagsActivation {

        companion object {
            /**
             * The Flag to know if Deezer Music Recommender branding must be shown.
             */
            const val MUSICRECOMMENDER_BRANDING     = 502100

            /**
             * The Flag to know if Deezer Widget Player must be used.
             */
            const val WIDGETPLAYER                  = 502101

            /**
             * The Flag to know if Deezer Welcome View must be shown.
             */
            const val WELCOMEVIEW                   = 502104

            /**
             * The Flag to know if VipLounge procedure must be shown.
             */
            const val VIPLOUNGE_PROCESS             = 502105
        }
    }


    /**
     * Keys whose values hold Deezer settings such as URLs, thresholds, tags and HTML ids.
     */
    interface FeatureFlagsConfiguration {

        companion object {
            /**
             * The anchor of the VipLounge form validation URL.
             */
            const val FORM_VALIDATION_URL_ANCHOR    = 502208

            /**
             * The interval between two low battery alerts.
             */
            const val LOW_BATTERY_INTERVAL_BETWEEN_ALERTS   = 502210

            /**
             * The low battery threshold.
             */
            const val LOW_BATTERY_THRESHOLD         = 502211

            /**
             * The project tag under which VIP Lounge form is defined.
             */
            const val VIPLOUNGE_FORM_PROJECT_TAG    = 502212

            /**
             * The VipLounge form token.
             */
            const val VIPLOUNGE_FORM_TOKEN          = 502213

            /**
             * The HTML id of the VIP Lounge welcome view.
             */
            const val VIPLOUNGE_HTML_ID_WELCOME     = 502214

            /**
             * The HTML id of the VIP Lounge form view.
             */
            const val VIPLOUNGE_HTML_ID_FORM        = 502215

            /**
             * The HTML id of the VIP Lounge not premium view.
             */
            const val VIPLOUNGE_HTML_ID_NOTPREMIUM  = 502216

            /**
             * The HTML id of the VIP Lounge success view.
             */
            const val VIPLOUNGE_HTML_ID_SUCCESS     = 502217

            /**
             * The tag under which VIP Lounge page is defined.
             */
            const val VIPLOUNGE_TAG                 = 502218
        }
    }


    interface GeneralFlagsConfiguration
}
