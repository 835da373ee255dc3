/*
 * Popup for the audio player that adds one footer button, which opens the full player as a modal
 * activity with a blurred background. The constructor builds and styles the button, attaches the
 * click listener, adds it to the footer, and then sets its label through refreshFooter, which can
 * be called again to reload the label.
 */
package com.allevan.android.goevent.modules.base.audio.popup;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.view.AutoColorTextView;
import com.allevan.android.goevent.gcframework.widget.GCPopup;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerFullFragmentNext;

public class AudioPlayerPopup extends GCPopup {

    private AutoColorTextView fullPlayerButton;

    public AudioPlayerPopup(FragmentActivity activity) {
        super(activity, R.id.popup_audio_player_content);
        createFooterButton();
    }

    private void createFooterButton() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // The footer layout is passed only for layout params and the button is not attached yet;
        // addFooterView attaches it below.
        fullPlayerButton = (AutoColorTextView) inflater.inflate(R.layout.audioplayer_popup_full_button, getFooterLayout(), false);

        // The icon uses the same "button_text" color key as the text color state list on the next
        // line, so icon and label follow the same colors.
        final Drawable seeFullPlayerDrawable =
                new AutoColorDrawableAutoPressed(
                        getContext(),
                        "audioplayerpopup_button_seefullplayericon",
                        "button_text");

        fullPlayerButton.setTextColor(GOColorManager.from(getContext()).getColorStateListWithPressedColor("button_text"));
        fullPlayerButton.setCompoundDrawablesWithIntrinsicBounds(seeFullPlayerDrawable, null, null, null);

        fullPlayerButton.setClickable(true);
        GCViewUtils.setBackground(fullPlayerButton, GOImageManager.from(getContext()).getStateListDrawable("transparent", "transparent"));
        fullPlayerButton.setOnClickListener(fullPlayerClickListener);

        addFooterView(fullPlayerButton);

        // Must run after fullPlayerButton is assigned, since refreshFooter dereferences it.
        refreshFooter();
    }

    public void refreshFooter(){
        // Reads the label from the text manager by numeric id each time, so a later call picks up
        // the current text.
        fullPlayerButton.setText(GOTextManager.from(getContext()).getString(50300));
    }

    /**
     * Field initializers run after the super constructor but before the constructor body, so this
     * listener is already set when createFooterButton attaches it.
     */
    private View.OnClickListener fullPlayerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Bundle b = new Bundle();
            // The full player fragment receives PLAYING as true, and the intent asks the modal
            // activity for a blurred background; the metrics event is sent after the activity is
            // started.
            b.putBoolean("com.allevan.android.goevent.args.PLAYING", true);
            final Intent i = FeatureHelper.createModalFragmentActivity(getContext(), GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragmentNext.class, b);
            i.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
            getContext().startActivity(i);
            GOMetricsManager.from(getContext()).sendEvent("feature_audioplayer", "full_player_clic", null, null);
        }
    };
}
