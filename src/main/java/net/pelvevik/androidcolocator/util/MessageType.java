/*
 * The message kinds that components exchange, each with a fixed Message.what code.
 */
package net.pelvevik.androidcolocator.util;

/**
 * Messages exchanged between the colocator components; what is the Message.what code.
 */
public enum MessageType {
    BT_SETTINGS_MESSAGE(1),
    BT_TRIGGER_ON(2),
    BT_TRIGGER_OFF(3),
    STOP_BT(4),
    STOP_ALL(5);

    /**
     * Passed to Message.obtain as what, so each code must be unique for handlers to tell the
     * messages apart.
     */
    public final int what;

    MessageType(int what) {
        this.what = what;
    }
}
