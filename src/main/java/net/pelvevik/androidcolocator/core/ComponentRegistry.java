/*
 * Keeps a list of HandlerComponent objects and sends each message to every registered component's
 * handler, as a Message whose what is the MessageType code and whose obj is the payload. Both
 * methods lock on the registry, so registering cannot interleave with a delivery.
 */
package net.pelvevik.androidcolocator.core;

import android.os.Message;

import net.pelvevik.androidcolocator.observer.HandlerComponent;
import net.pelvevik.androidcolocator.util.MessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the colocator components and delivers each message to the handler of every registered
 * component.
 */
public final class ComponentRegistry {

    private final List<HandlerComponent> components = new ArrayList<>();

    public synchronized void register(HandlerComponent component) {
        // A repeated registration, judged by equals, is ignored, so each component receives a
        // message only once.
        if (!components.contains(component)) {
            components.add(component);
        }
    }

    public synchronized void sendMessage(MessageType type, Object obj) {
        for (HandlerComponent component : components) {
            // A fresh Message is obtained for each component, because one Message can sit in only
            // one queue.
            component.getHandler().sendMessage(Message.obtain(component.getHandler(), type.what, obj));
        }
    }
}
