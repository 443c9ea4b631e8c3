/*
 * Keeps, for each event name, the observers registered with on. notify hands one wrapper holding
 * the event name and payload to each of them in turn.
 */
package com.lanbero.gamesdk.common.foundation;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide events between the SDK's parts. notify calls each observer of the event at once, on
 * the caller's thread, in the order they registered.
 */
public class EventBus {

    private static final EventBus sInstance = new EventBus();

    /**
     * The observer lists are copy-on-write, so an observer registered during notify is first
     * called on the next notify.
     */
    private final Map<String, List<EventBusObserver>> mObservers = new ConcurrentHashMap<>();

    public static EventBus getInstance() {
        return sInstance;
    }

    public void on(String event, EventBusObserver observer) {
        List<EventBusObserver> observers = mObservers.get(event);
        if (observers == null) {
            observers = new CopyOnWriteArrayList<>();
            mObservers.put(event, observers);
        }
        // Duplicates are not checked: an observer registered twice is called twice per notify.
        observers.add(observer);
    }

    @SuppressWarnings("unchecked")
    public void notify(String event, Object payload) {
        List<EventBusObserver> observers = mObservers.get(event);
        // An event with no registrations is dropped; nothing is queued for observers that register
        // later.
        if (observers == null) {
            return;
        }
        EventWrap wrap = new EventWrap();
        wrap.event = event;
        wrap.payload = payload;
        for (EventBusObserver observer : observers) {
            // All observers share the same wrap, and an exception thrown by one of them stops the
            // loop for the rest.
            observer.onEvent(wrap);
        }
    }

    public interface EventBusObserver<T> {
        void onEvent(EventWrap<T> wrap);
    }

    public static class EventWrap<T> {
        public String event;

        public T payload;
    }
}
