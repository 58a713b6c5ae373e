/*
 * Wraps the platform NotificationChannel constructor with id, name and importance.
 */
package channels;

import android.app.NotificationChannel;

/**
 * Creates notification channels (API 26+).
 */
public class ChannelFactory {

    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
