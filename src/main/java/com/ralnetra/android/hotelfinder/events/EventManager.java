/*
 * Delivers events to listeners kept per EventType in one static map. Listeners register or remove
 * themselves, and fireEvent calls each listener for that type with the event's Bundle. Every entry
 * point locks on the class, so changes and dispatch never interleave.
 */
package com.ralnetra.android.hotelfinder.events;

import android.os.Bundle;

import com.ralnetra.android.hotelfinder.constants.Const;

import java.util.EnumMap;
import java.util.LinkedList;

public class EventManager {

    /**
     * A type gets an entry only on its first registration, and removing its last listener leaves
     * an empty list rather than removing the key.
     */
    private static final EnumMap<EventType, LinkedList<IEventListener>> LISTENERS = new EnumMap<EventType, LinkedList<IEventListener>>(EventType.class);

    public static synchronized void fireEvent(final EventType pEventType) {
        fireEvent(pEventType, Const.EVENT_EMPTY_DATA);
    }

    public static synchronized void fireEvent(final EventType eventType, final Bundle data) {
        final LinkedList<IEventListener> listeners = LISTENERS.get(eventType);
        if (listeners != null) {
            // Looping over a copy lets a listener register or remove itself while being notified
            // without a ConcurrentModificationException, and the change applies from the next
            // fire.
            @SuppressWarnings("unchecked") LinkedList<IEventListener> tempListeners = (LinkedList<IEventListener>) listeners.clone();
            for (IEventListener listener : tempListeners) {
                listener.notifyForEvent(eventType, data);
            }
        }
    }

    public static synchronized void registerListener(final IEventListener pListener, final EventType pEventType) {
        LinkedList<IEventListener> listeners = LISTENERS.get(pEventType);
        if (listeners == null) {
            listeners = new LinkedList<IEventListener>();
            LISTENERS.put(pEventType, listeners);
        }
        // Repeat registrations are ignored, so a listener is notified once per fire.
        if (!listeners.contains(pListener)) {
            listeners.add(pListener);
        }
    }

    public static synchronized void removeListener(final IEventListener listener, final EventType eventType) {
        final LinkedList<IEventListener> listeners = LISTENERS.get(eventType);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

}
