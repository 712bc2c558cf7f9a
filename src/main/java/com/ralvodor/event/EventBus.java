/*
 * Static front for one shared greenrobot bus that every register, unregister and post call goes
 * through.
 */
package com.ralvodor.event;

/**
 * The app's event bus: hands on to a greenrobot bus, whose handlers are the subscribers'
 * onEvent / onEventMainThread methods. Each start of the app (init) begins with a fresh bus.
 */
public class EventBus {

    private static de.greenrobot.event.EventBus bus = new de.greenrobot.event.EventBus();

    public static synchronized void init() {
        // Replaces the bus. Subscribers of the old bus are not carried over and receive no later
        // posts until they register again.
        bus = new de.greenrobot.event.EventBus();
    }

    public static void register(Object subscriber) {
        // The check means that calling register twice for one subscriber registers it only once.
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public static void post(Object event) {
        bus.post(event);
    }
}
