// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics). Nothing is
// sent anywhere: each logged event is kept, in order, in a list the package can read (what the
// SDK would upload), so a test can see which events the app logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    /** Events logged so far: name and parameters, oldest first. */
    static final List<Event> LOGGED = new ArrayList<>();

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * Neither the name nor the parameters are checked, so every call is kept, including names the
     * SDK would drop, such as ones longer than 40 characters.
     */
    public void logEvent(String name, Bundle params) {
        synchronized (LOGGED) {
            LOGGED.add(new Event(name, params == null ? new Bundle() : new Bundle(params)));
        }
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
    }

    static final class Event {
        final String name;
        final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }
}
