/*
 * Tests the alarm screens by driving their views: set a time on the picker, optionally choose
 * weekdays, press set, then check the trigger time on AlarmManager, the stored AlarmData and the
 * toast. Time is moved on the shadow clock, and because the alarm package is instrumented its
 * reads of the current time follow that clock. The last test sets an alarm, opens
 * AlarmCurrentActivity, checks how it is shown, and cancels it through the confirmation dialog.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import alarm.AlarmData;
import app.database.StationDatabase;
import app.model.Station;

/** AlarmScheduler (package alarm, instrumented) reads "now" from the shadow clock the test sets. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "alarm")
public class AlarmActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void currentStation() {
        Station station = new Station();
        station.setStationId("42");
        station.setName("Radio 42");
        station.setGenre("Jazz");
        station.setCountry("France");
        station.setStreamLink("http://127.0.0.1/42");
        AppApplication.getInstance().setCurrentStation(station);
    }

    /**
     * Moves the shadow clock by the gap between the wanted instant and the current shadow time, so
     * later reads return that instant.
     */
    static void setNow(Calendar now) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(now.getTimeInMillis() - ShadowSystem.currentTimeMillis()));
    }

    /**
     * Copies the date and sets the given hour with zero minutes, seconds and milliseconds;
     * at(today, 22) is 22:00:00.000 today.
     */
    static Calendar at(Calendar day, int hour) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private AlarmData storedAlarm() {
        StationDatabase db = new StationDatabase(context);
        db.open();
        AlarmData alarm = db.getAlarm();
        db.close();
        return alarm;
    }

    private AlarmActivity openAt7() {
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        TimePicker picker = activity.findViewById(R.id.id_alarm_time_picker);
        picker.setHour(7);
        picker.setMinute(0);
        return activity;
    }

    @Test
    public void sevenOClockSetAtTenPmRingsTomorrow() {
        Calendar today = Calendar.getInstance();
        AlarmActivity activity = openAt7();
        // The clock is set after the screen opens but before the click, so scheduling sees 22:00.
        setNow(at(today, 22));

        activity.findViewById(R.id.id_set_alarm_btn).performClick();

        // At 22:00, today's 7:00 has already passed, so the next trigger is 7:00 tomorrow.
        Calendar tomorrow7 = at(today, 7);
        tomorrow7.add(Calendar.DATE, 1);
        assertEquals(tomorrow7.getTimeInMillis(), alarmManager().getNextScheduledAlarm().triggerAtTime);
        assertEquals(42, storedAlarm().getRequestCode());
        assertEquals(context.getString(R.string.alarm_success_set), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mondayAndWednesdaySetOnWednesdayEveningRingsOnMonday() {
        // Setting DAY_OF_WEEK moves to the Wednesday of the current week, at 22:00.
        Calendar wednesday = at(Calendar.getInstance(), 22);
        wednesday.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
        AlarmActivity activity = openAt7();
        activity.findViewById(R.id.id_repeat_alarm_cb).performClick(); // all seven days
        // Gives the weekday bar time to lay out its children before they are clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView bar = activity.findViewById(R.id.id_alarm_weekday_bar);
        // Calendar.SUNDAY is 1, so child day - 1 is that day; unticking these five leaves only
        // Monday and Wednesday.
        for (int day : new int[] {Calendar.SUNDAY, Calendar.TUESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY}) {
            bar.getChildAt(day - 1).performClick();
        }

        setNow(wednesday);
        activity.findViewById(R.id.id_set_alarm_btn).performClick();

        Calendar monday7 = at(wednesday, 7);
        // Wednesday 7:00 has passed by 22:00, so the next chosen day is the following Monday, five
        // days later.
        monday7.add(Calendar.DATE, 5);
        assertEquals(monday7.getTimeInMillis(), alarmManager().getNextScheduledAlarm().triggerAtTime);
        // Repeat days are stored as Calendar day numbers, Monday 2 and Wednesday 4, joined by a
        // comma.
        assertEquals("2,4", storedAlarm().getRepeatDays());
    }

    @Test
    public void cancelOnCurrentAlarmScreenRemovesIt() {
        AlarmActivity alarm = openAt7();
        ((TimePicker) alarm.findViewById(R.id.id_alarm_time_picker)).setHour(19);
        alarm.findViewById(R.id.id_set_alarm_btn).performClick();
        AlarmCurrentActivity current = Robolectric.buildActivity(AlarmCurrentActivity.class).setup().get();
        // An evening alarm does not read as a morning one.
        assertTrue(((TextView) current.findViewById(R.id.id_alarm_time_value_tv)).getText().toString().endsWith("07:00 PM"));
        // day label (genre), then the station's subtitle
        assertEquals("Jazz, Jazz, France", ((TextView) current.findViewById(R.id.txt_classic)).getText().toString());

        current.findViewById(R.id.id_cancel_alarm_btns).performClick();
        // Cancelling asks for confirmation; the positive button removes the alarm.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Both the scheduled alarm and the stored row are gone, and the screen closes.
        assertNull(alarmManager().peekNextScheduledAlarm());
        assertNull(storedAlarm());
        assertTrue(current.isFinishing());
    }
}
