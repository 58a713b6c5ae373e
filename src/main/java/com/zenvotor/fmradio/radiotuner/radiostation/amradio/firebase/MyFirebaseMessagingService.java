/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. Any incoming message with a data
 * payload or a notification part becomes a system notification through showNotification, and
 * tapping it opens MainActivity. A new registration token goes through handleDataMessage into app
 * preferences. Every notification here uses id 111, so a newer one replaces the one still shown.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.firebase;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.MainActivity;

import app.loader.DataMessageTracker;

import app.storage.AlarmPreferences;

import channels.ChannelFactory;

import apicompat.ChannelSupport;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    private void showNotification(String messageBody) {
        try {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Before Android 12 the tap intent is one-shot. From Android 12 on, the flag is
            // replaced (not combined) by FLAG_IMMUTABLE, because that release requires an explicit
            // mutability flag.
            @SuppressLint("WrongConstant") int flag = PendingIntent.FLAG_ONE_SHOT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                flag =PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flag);

            String channelId = getString(R.string.notification_channel);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.notification_icon)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ChannelSupport.prepare();
                NotificationChannel channel = ChannelFactory.create(channelId,
                        getString(R.string.notification_channel_description),
                        NotificationManager.IMPORTANCE_DEFAULT);
                // Creating a channel whose id already exists leaves the user's settings for it
                // unchanged, so running this on every message is harmless.
                notificationManager.createNotificationChannel(channel);
            }

            // With a fixed id, each message replaces the previous notification instead of
            // stacking.
            notificationManager.notify(111, notificationBuilder.build());

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void handleDataMessage(String message) {
        // TextUtils.isEmpty is true for both null and "", so either kind of token is ignored.
        if (TextUtils.isEmpty(message)) {
            return;
        }else {
            AlarmPreferences.saveFcmToken(getApplicationContext(), message);
            DataMessageTracker defaultTracker = new DataMessageTracker();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // For a data-only message the payload is only logged, and the notification is posted with
        // empty body text.
        if (!remoteMessage.getData().isEmpty()) {
            Log.e("MyFirebaseMsgService", "Notification Payload:"+remoteMessage.getData());
            showNotification("");
        }
        // When a message has both parts, two notifications are posted in turn; the second,
        // carrying this body, replaces the first because both use id 111.
        if (remoteMessage.getNotification() != null) {
            Log.e("MyFirebaseMsgService", "Notification Data:"+remoteMessage.getNotification().getBody());
            showNotification(remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        // The fresh token is handed to handleDataMessage, which stores it.
        handleDataMessage(token);
    }
}
