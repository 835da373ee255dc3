/*
 * The log tags of the colocator components, each printed as its tag string.
 */
package net.pelvevik.androidcolocator.util;

/**
 * Log tags of the colocator components.
 */
public enum LogTag {
    BT_ADVERTISER_TAG("CLBTAdvertiser");

    private final String tag;

    LogTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        // Returns the tag, so the constant can be used directly wherever a string tag is built.
        return tag;
    }
}
