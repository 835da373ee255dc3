/*
 * Holds the state of one filter picker: a fixed title and item list, plus a current choice that
 * can change. Because it is Serializable, it can travel in an Intent or a Bundle, as long as the
 * list it was given is itself serializable.
 */
package com.allevan.android.goevent.goframework.filter;

import java.io.Serializable;
import java.util.List;

/**
 * What the filter picker shows: a title, the tags to choose from (a null item stands for "all")
 * and the tag currently chosen (null for all).
 */
public class GOFilterList implements Serializable {

    private final String longTitle;
    private final List<GOFilterPickerItem> items;
    private GOFilterPickerItem currentItem;

    public GOFilterList(String longTitle, List<GOFilterPickerItem> items, GOFilterPickerItem currentItem) {
        this.longTitle = longTitle;
        this.items = items;
        this.currentItem = currentItem;
    }

    public String getLongTitle() {
        return longTitle;
    }

    public List<GOFilterPickerItem> getItems() {
        return items;
    }

    public GOFilterPickerItem getCurrentItem() {
        return currentItem;
    }

    /**
     * Null selects all, matching a null entry in items.
     */
    public void setCurrentItem(GOFilterPickerItem currentItem) {
        this.currentItem = currentItem;
    }
}
