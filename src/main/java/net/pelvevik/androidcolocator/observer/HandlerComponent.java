/*
 * The contract ComponentRegistry uses to reach a component.
 */
package net.pelvevik.androidcolocator.observer;

import android.os.Handler;

/**
 * A colocator component that receives its work as messages on its own handler, and can be reset
 * to its idle state.
 */
public interface HandlerComponent {

    /**
     * ComponentRegistry calls this twice per message: once to obtain the Message and once to send
     * it.
     */
    Handler getHandler();

    void reset();
}
