/*
 * Reads and clears the static FirebaseAnalytics.LOGGED list. Every access locks the list itself,
 * so events logged from other threads are not mixed into a read.
 */
package com.google.firebase.analytics;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Test access to the events the FirebaseAnalytics stand-in recorded.
 */
public final class LoggedEvents {

    private LoggedEvents() {
    }

    public static List<String> names() {
        // Names are copied while the lock is held, so callers get a snapshot they can iterate
        // freely.
        List<String> names = new ArrayList<>();
        synchronized (FirebaseAnalytics.LOGGED) {
            for (FirebaseAnalytics.Event event : FirebaseAnalytics.LOGGED)
                names.add(event.name);
        }
        return names;
    }

    public static Bundle lastParams() {
        synchronized (FirebaseAnalytics.LOGGED) {
            // Returns the last event's Bundle itself; with no events logged, get(-1) throws
            // IndexOutOfBoundsException.
            return FirebaseAnalytics.LOGGED.get(FirebaseAnalytics.LOGGED.size() - 1).params;
        }
    }

    public static void clear() {
        synchronized (FirebaseAnalytics.LOGGED) {
            FirebaseAnalytics.LOGGED.clear();
        }
    }
}
