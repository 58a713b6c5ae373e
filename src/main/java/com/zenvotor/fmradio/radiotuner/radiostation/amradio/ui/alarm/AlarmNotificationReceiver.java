/*
 * Handles an incoming broadcast by passing its context to AlarmNotificationHelper, which posts the
 * alarm notification; the intent itself is never read.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmNotificationReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmNotificationHelper notificationHelper = new AlarmNotificationHelper(context);
        notificationHelper.showNotification();

    }
}
