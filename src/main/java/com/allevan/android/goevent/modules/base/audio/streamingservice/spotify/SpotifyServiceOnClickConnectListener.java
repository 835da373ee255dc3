/*
 * A click listener that starts the Spotify login flow from the activity given at construction, and
 * does nothing if that activity is null.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;

public class SpotifyServiceOnClickConnectListener implements View.OnClickListener {
    private FragmentActivity activity;
    public SpotifyServiceOnClickConnectListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        if (this.activity != null) {
            GOSpotify.login(this.activity);
        }
    }
}
