/*
 * Builds the intent that plays the launch teaser, an mp4 at a fixed URL made from
 * GOWebServiceUtils.TEASER_HOST. The intent carries an extra that tells the player whether to open
 * as a modal.
 */
package com.allevan.android.goevent.modules.videoatlaunch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

/**
 * Builds the intent that plays the launch teaser video, served under the teaser host.
 */
public class GOTeaserUtils {

    /**
     * This is plain concatenation, so the URL is right only if TEASER_HOST ends with its path
     * separator.
     */
    public static final String TEASER_VIDEO_URL = GOWebServiceUtils.TEASER_HOST + "teaser.mp4";

    /**
     * @param context     the context starting the video
     * @param presentAsModal whether the player is opened with the modal transition
     * @return a VIEW intent on the teaser video
     */
    public static Intent getTeaserIntent(Context context, boolean presentAsModal) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Data and type are set in one call because Intent.setData and Intent.setType each clear
        // the other.
        intent.setDataAndType(Uri.parse(TEASER_VIDEO_URL), "video/mp4");
        // The player reads this key by its literal name, so both sides must spell it the same way.
        intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", presentAsModal);
        return intent;
    }
}
