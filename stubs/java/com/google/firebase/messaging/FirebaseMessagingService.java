// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging). The real
// library needs Google Play services and does not run under Robolectric here. Like the real service it
// is started with an Intent: action com.google.firebase.messaging.NEW_TOKEN (extra "token") calls
// onNewToken; action com.google.firebase.MESSAGING_EVENT calls onMessageReceived with the extras.
// Unlike the real one it handles the Intent on the calling thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Has no onDeletedMessages, which the library's service calls when pending messages were dropped
 * on the server.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            } else if ("com.google.firebase.MESSAGING_EVENT".equals(intent.getAction()) && intent.getExtras() != null) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
