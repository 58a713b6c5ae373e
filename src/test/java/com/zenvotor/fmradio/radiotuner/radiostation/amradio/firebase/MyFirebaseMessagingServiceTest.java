/*
 * Tests the push-message service by handing it the intents that the messaging library would
 * deliver, through a service that Robolectric builds and starts. A message with a notification
 * body should post notification 111, whose tap opens MainActivity; a message with no payload posts
 * nothing; and a new token is saved under "fcm_token" and reported to a local test API server.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import radioapi.RadioApiServer;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Creates the service with the given intent and runs one start command, which is the path by
     * which the messaging library passes intents to the service.
     */
    private static void deliver(Intent intent) {
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static Notification posted() {
        Context context = RuntimeEnvironment.getApplication();
        // Returns notification 111, the id the service posts with, or null if it posted nothing.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(111);
    }

    @Test
    public void pushMessagePostsNotificationWithItsText() {
        // gcm.n.body is the key under which the messaging library carries a notification's body
        // text.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.n.body", "New stations added"));

        Notification notification = posted();
        assertEquals("New stations added", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent targets MainActivity, so tapping the notification opens the main
        // screen.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void messageWithoutPayloadPostsNothing() {
        // Only a sender is present, with no notification and no data, so nothing may be posted.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender"));

        assertNull(posted());
    }

    @Test
    public void newTokenIsSavedAndReachesServer() {
        // Starts a local API server so that the token upload has somewhere to land.
        RadioApiServer server = TestServer.start(RuntimeEnvironment.getApplication());

        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"));

        // The upload runs off the main thread, so wait until the server has recorded exactly one
        // anonymous user.
        TestServer.await(() -> server.anonymousUsers().size() == 1);
        assertEquals("token-1", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("fcm_token", null));
    }
}
