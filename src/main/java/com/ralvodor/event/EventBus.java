package com.ralvodor.event;

/**
 * The app's event bus: hands on to greenrobot's default bus, whose handlers are the subscribers'
 * onEvent / onEventMainThread methods.
 */
public class EventBus {

    private static de.greenrobot.event.EventBus getDefault() {
        return de.greenrobot.event.EventBus.getDefault();
    }

    public static void register(Object subscriber) {
        if (!getDefault().isRegistered(subscriber)) {
            getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        getDefault().unregister(subscriber);
    }

    public static void post(Object event) {
        getDefault().post(event);
    }
}
