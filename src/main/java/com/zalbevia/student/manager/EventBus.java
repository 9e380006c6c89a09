/*
 * A thin shared wrapper that forwards post, register and unregister to greenrobot's default bus.
 * Every caller reaches the same set of subscribers, whichever instance it holds.
 */
package com.zalbevia.student.manager;

/**
 * The app's bus, over greenrobot's default EventBus.
 */
public class EventBus {
    private static EventBus instance;

    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public void post(Object event) {
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    public void register(Object subscriber) {
        org.greenrobot.eventbus.EventBus.getDefault().register(subscriber);
    }

    public void unregister(Object subscriber) {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(subscriber);
    }
}
