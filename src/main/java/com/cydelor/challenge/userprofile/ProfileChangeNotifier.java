/*
 * Fans three kinds of profile signals (refresh, logout and a named event) out to registered
 * listeners, in the order they were added. The holder class creates the single instance lazily, on
 * the first getInstance call. The listener list is only created by the first addListener, so every
 * method treats a null list as having no listeners.
 */
package com.cydelor.challenge.userprofile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProfileChangeNotifier {

    /**
     * Null until the first add. Duplicates are kept, so a listener added twice hears each signal
     * twice.
     */
    private List<UserProfileListener> listeners;

    public static ProfileChangeNotifier getInstance() {
        return SingletonHolder.instance;
    }

    private ProfileChangeNotifier() {
    }

    public void addListener(UserProfileListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public void removeListener(UserProfileListener listener) {
        if (listeners != null) {
            // ArrayList.remove drops only the first matching entry.
            listeners.remove(listener);
        }
    }

    public void notifyLogout() {
        if (listeners != null) {
            // Callbacks must not add or remove listeners, because the ArrayList iterator would
            // then throw ConcurrentModificationException on its next step.
            Iterator<UserProfileListener> iterator = listeners.iterator();
            UserProfileListener listener;
            while (iterator.hasNext()) {
                listener = iterator.next();
                listener.onLogout();
            }
        }
    }

    public void notifyEvent(String event) {
        if (listeners != null) {
            Iterator<UserProfileListener> iterator = listeners.iterator();
            UserProfileListener listener;
            while (iterator.hasNext()) {
                listener = iterator.next();
                listener.onEvent(event);
            }
        }
    }

    public void notifyRefresh() {
        if (listeners != null) {
            Iterator<UserProfileListener> iterator = listeners.iterator();
            UserProfileListener listener;
            while (iterator.hasNext()) {
                listener = iterator.next();
                listener.onRefresh();
            }
        }
    }

    public interface UserProfileListener {
        void onRefresh();
        void onLogout();
        void onEvent(String event);
    }

    /**
     * JVM class initialization builds the instance once, when getInstance first touches this
     * holder.
     */
    private static class SingletonHolder {
        private static final ProfileChangeNotifier instance = new ProfileChangeNotifier();
    }

}
