/*
 * Resolves a colour name from the fragment's arguments through getBackgroundColorName and paints
 * the fragment's root view with the matching GOColorManager colour. Before the fragment has a
 * view, setBackground does nothing.
 */
package com.allevan.android.goevent.goframework;

import android.os.Bundle;
import android.view.View;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

/**
 * Paints the app background behind a fragment's view: the color named by the fragment's
 * ARGS_BACKGROUND_CUSTOM_NAME argument, else application_general_background.
 */
public class GOBackground {

    public static final String ARGS_BACKGROUND_CUSTOM_NAME = "com.allevan.android.goevent.activity.BACKGROUND_CUSTOM_NAME";

    public static void setBackground(GOFragment fragment) {
        View view = fragment.getView();
        if (view == null) {
            return;
        }
        view.setBackgroundColor(GOColorManager.from(fragment.getContext()).getColor(getBackgroundColorName(fragment.getArguments())));
    }

    /**
     * @return the color name of the background for these fragment arguments.
     */
    public static String getBackgroundColorName(Bundle args) {
        String colorName = args != null ? args.getString(ARGS_BACKGROUND_CUSTOM_NAME) : null;
        // For example, null arguments, or arguments without the key, give
        // application_general_background, while a stored name is returned as it is.
        return colorName != null ? colorName : ColorNames.application_general_background;
    }
}
