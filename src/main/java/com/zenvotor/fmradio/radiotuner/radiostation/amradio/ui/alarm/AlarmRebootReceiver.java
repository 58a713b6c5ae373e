/*
 * Handles an incoming broadcast by calling rescheduleAlarm on a new AlarmScheduler; the intent's
 * action and extras are not checked.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import alarm.AlarmScheduler;

public class AlarmRebootReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmScheduler alarmScheduler = new AlarmScheduler(context);
        alarmScheduler.rescheduleAlarm();

    }
}
