/*
 * Posts the alarm notification that opens PlayerActivity, then asks AlarmScheduler to refresh the
 * alarm; nothing happens when the stored alarm key is "default". The stored request code and alarm
 * key ride along as extras on the intent the notification fires. On Android O and later it also
 * creates a high-importance channel before posting. Any exception is caught and printed, so the
 * caller never sees one.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.PlayerActivity;

import alarm.AlarmScheduler;

import app.network.AnalyticsTracker;

import app.storage.AlarmPreferences;

import java.util.Objects;

public class AlarmNotificationHelper {
    /**
     * Supplied by the receiver's onReceive; its application context is what AlarmPreferences reads
     * from.
     */
    private Context context;

    AlarmNotificationHelper(Context c) {
        this.context = c;
    }

    void showNotification() {


        try {
            Intent playerIntent = new Intent(context, PlayerActivity.class);

            // A stored key of "default" skips posting, logging and refreshAlarm alike; a null key
            // is not equal to "default", so it goes on.
            if (!Objects.equals(AlarmPreferences.loadAlarmKey(context.getApplicationContext()), "default")) {
                playerIntent.putExtra("alarm_key_default_rfm_id", AlarmPreferences.loadRequestCode(context.getApplicationContext()));
                playerIntent.putExtra("alarm_key_default_rfm", AlarmPreferences.loadAlarmKey(context.getApplicationContext()));

                playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for
                // PlayerActivity and replaces its extras, so a tap always opens the player with
                // the most recently stored key and request code.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, playerIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(context, "com.zenvotor.fmradio.radiotuner.radiostation.amradio.ALARM_CHANNEL_ID");
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setContentTitle(context.getResources().getString(R.string.alarm_notification_title)).setContentText(context.getResources().getString(R.string.alarm_notification_description))
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setContentIntent(pendingIntent);

                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher));

                // The builder's channel ID must match the channel created here or the notification
                // will not show on O and later; creating a channel whose ID already exists is
                // allowed, so repeating this on every alarm is permitted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AudioAttributes att = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build();
                    String CHANNEL_ID = "com.zenvotor.fmradio.radiotuner.radiostation.amradio.ALARM_CHANNEL_ID";

                    CharSequence name = "RADIO_ALARM_NOTIFICATION";

                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

                    // Configure the notification channel.
                    mChannel.enableLights(true);
                    mChannel.setLightColor(Color.RED);
                    builder.setChannelId(CHANNEL_ID);
                    notificationManager.createNotificationChannel(mChannel);
                }
                // A fixed ID of 11111 makes each new alarm notification replace the previous one
                // instead of stacking.
                notificationManager.notify(11111, builder.build());

                AlarmScheduler scheduler = new AlarmScheduler(context);
                AnalyticsTracker.getInstance().logAlarmNotification(AlarmPreferences.loadAlarmKey(context.getApplicationContext()));
                // Runs only after notify succeeded; an exception earlier in the try skips both the
                // analytics log and this refresh.
                scheduler.refreshAlarm();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
