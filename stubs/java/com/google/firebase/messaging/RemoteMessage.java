// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging), which needs Google
// Play services. Built from the message's extras as the real one is: keys starting with "gcm.n." are
// the notification payload ("gcm.n.body" its body); the other keys, except "google.*", "gcm.*",
// "from", "message_type" and "collapse_key", are the data payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no getFrom or getMessageId, which the library's RemoteMessage offers.
 */
public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.n.")) {
                return new Notification(bundle.getString("gcm.n.body"));
            }
        }
        return null;
    }

    /**
     * Carries only the body; the library's Notification also gives getTitle, getIcon and more,
     * read from other gcm.n. keys.
     */
    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
