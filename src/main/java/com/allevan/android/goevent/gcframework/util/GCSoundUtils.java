/*
 * Plays short bundled sound effects unless the user has switched sounds off in the app's secure
 * preferences. playSound creates a new MediaPlayer for each call, so effects can overlap. One
 * shared completion listener stops and releases each player when its playback ends.
 */
package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;

/**
 * Helpers for GC widget sound effects.
 */
public class GCSoundUtils {

    public enum SoundEffect {

        Push(R.raw.push),
        PinDrop(R.raw.pin_drop),
        PinUp(R.raw.pin_up),
        FavoritesIn(R.raw.favourites_in),
        FavoritesOut(R.raw.favourites_out),
        QuizKO(R.raw.quiz_ko),
        QuizOK(R.raw.quiz_ok),
        Toc1(R.raw.toc1),
        Toc2(R.raw.toc2),
        Toc3(R.raw.toc3);

        /**
         * Raw resource id that MediaPlayer.create loads.
         */
        int resourceId;

        private SoundEffect(int resourceId) {
            this.resourceId = resourceId;
        }
    }

    /**
     * Shared by all players; releasing in onCompletion frees each player once its sound has
     * finished.
     */
    private static OnCompletionListener completionListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.stop();
            mp.release();
        }
    };

    /**
     * Play a sound effect, provided that sounds are enabled in preferences.
     *
     * @param context the context
     * @param effect  the effect
     */
    public static void playSound(Context context, SoundEffect effect) {
        SecureSharedPreferences prefs = new SecureSharedPreferences("goevent", context);

        // The key comes from GOUtils.getSound() and defaults to true, so sounds play until the
        // preference is explicitly set to false.
        if (!prefs.getBoolean(GOUtils.getSound(), true)) {
            return;
        }

        // MediaPlayer.create returns null when the player cannot be created, and then nothing
        // plays and no error is raised.
        MediaPlayer mediaPlayer = MediaPlayer.create(context, effect.resourceId);

        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.start();
        }
    }

}
