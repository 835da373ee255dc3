/*
 * Describes one choice in a GOFilterList. Only the image's name is stored, which keeps the object
 * Serializable; the Drawable is looked up when asked for.
 */
package com.allevan.android.goevent.goframework.filter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.allevan.android.goevent.goframework.manager.GOImageManager;

import java.io.Serializable;

/**
 * One tag offered by the filter picker: its id, title, color and optional image.
 */
public class GOFilterPickerItem implements Serializable {

    private final int id;
    private final String text;
    private final int color;
    private final String imageName;

    public GOFilterPickerItem(int id, String text, int color, String imageName) {
        this.id = id;
        this.text = text;
        this.color = color;
        this.imageName = imageName;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    /**
     * The tag's image from the downloaded data, or null when the tag has none.
     */
    public Drawable getImageDrawable(Context context) {
        // The image is resolved again on each call through GOImageManager; a null name returns
        // null without touching the manager.
        return imageName == null ? null : GOImageManager.from(context).getImageDrawable(imageName);
    }
}
