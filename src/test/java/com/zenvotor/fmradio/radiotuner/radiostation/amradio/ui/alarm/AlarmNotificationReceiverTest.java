/*
 * Tests for alarm scheduling, re-arming after reboot and firing. Before each test, the shadow
 * clock is moved to 22:00 today (7:00 + 15 h), and a one-shot alarm for 7:00 today, with request
 * code 42 and key "42", is stored in StationDatabase. Because 7:00 today has already passed, every
 * path that schedules it is expected to land on 7:00 tomorrow. Each test creates AlarmScheduler or
 * sends a broadcast, then reads the ShadowAlarmManager.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.PlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;

import alarm.AlarmData;
import alarm.AlarmScheduler;
import app.database.StationDatabase;

/** AlarmScheduler (package alarm, instrumented) reads "now" from the shadow clock the test sets. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "alarm")
public class AlarmNotificationReceiverTest {

    /**
     * JUnit makes a new instance for each test, so these fields, including today7 which tests move
     * forward a day, start fresh every time.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarmManager = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    private final Calendar today7 = Calendar.getInstance();

    @Before
    public void storeOneShotAlarmAt7AndSetNowTo22() {
        today7.set(Calendar.HOUR_OF_DAY, 7);
        today7.set(Calendar.MINUTE, 0);
        today7.set(Calendar.SECOND, 0);
        today7.set(Calendar.MILLISECOND, 0);
        // Advances the clock by the gap between now and 7:00 + 15 h, so the shadow time lands
        // exactly on 22:00 today.
        ShadowSystemClock.advanceBy(Duration.ofMillis(today7.getTimeInMillis() + 15 * 3600_000L - ShadowSystem.currentTimeMillis()));
        AlarmData alarm = new AlarmData();
        alarm.setAlarmKey("42");
        alarm.setRequestCode(42);
        alarm.setTime(today7.getTimeInMillis());
        // Empty repeat days make the alarm one-shot.
        alarm.setRepeatDays("");
        StationDatabase db = new StationDatabase(context);
        db.open();
        db.insertAlarm(alarm);
        db.close();
    }

    @Test
    public void rebootReArmsTheStoredAlarmForTomorrow() {
        // The boot broadcast is addressed to AlarmRebootReceiver explicitly, which then re-arms
        // the alarm stored in setUp.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(context, AlarmRebootReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        today7.add(Calendar.DATE, 1);
        // 7:00 today lies 15 hours in the past, so the next trigger is 7:00 tomorrow.
        assertEquals(today7.getTimeInMillis(), alarmManager.getNextScheduledAlarm().triggerAtTime);
    }

    /**
     * Builds an alarm at 7:00 today with request code 42 that is only held in memory and never
     * stored in the database.
     */
    private AlarmData alarmAt7(boolean enabled) {
        AlarmData alarm = new AlarmData();
        alarm.setRequestCode(42);
        alarm.setTime(today7.getTimeInMillis());
        alarm.setRepeatDays("");
        alarm.setEnabled(enabled);
        return alarm;
    }

    @Test
    public void enabledAlarmWithoutRepeatDaysRingsTomorrow() {
        assertTrue(new AlarmScheduler(context).scheduleAlarm(alarmAt7(true)));

        today7.add(Calendar.DATE, 1);
        assertEquals(today7.getTimeInMillis(), alarmManager.getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void withoutExactAlarmPermissionOnAndroid13NothingIsSet() {
        // Forces SDK_INT to API 33, and denying exact alarms makes scheduleAlarm return false
        // without queuing any alarm.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.TIRAMISU);
        ShadowAlarmManager.setCanScheduleExactAlarms(false);

        assertFalse(new AlarmScheduler(context).scheduleAlarm(alarmAt7(false)));
        assertNull(alarmManager.peekNextScheduledAlarm());
    }

    @Test
    public void firedAlarmPostsNotificationThatOpensThePlayerOnTheStation() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // the player's channel, made first by MusicService, is a quiet one
        manager.createNotificationChannel(new NotificationChannel(
                "com.zenvotor.fmradio.radiotuner.radiostation.amradio.CHANNEL_ID", "player", NotificationManager.IMPORTANCE_LOW));
        // Schedules from the database, which holds only the alarm stored in setUp.
        new AlarmScheduler(context).rescheduleAlarm();

        alarmManager.fireAlarm(alarmManager.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf(manager).getNotification(11111);
        Intent player = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("42", player.getStringExtra("alarm_key_default_rfm"));
        // The player's low-importance channel already exists, yet the alarm notification's channel
        // has high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(notification.getChannelId()).getImportance());
        // a one-shot alarm is over once it has rung
        assertNull(alarmManager.peekNextScheduledAlarm());
        // After firing, the one-shot alarm is also gone from the database, so getAlarm returns
        // null.
        StationDatabase db = new StationDatabase(context);
        db.open();
        assertNull(db.getAlarm());
        db.close();
    }
}
