/*
 * Turns the single stored alarm into a system alarm and takes it down again. The constructor loads
 * the alarm from StationDatabase. scheduleAlarm asks getAlarmTime for the next trigger instant and
 * registers a PendingIntent with AlarmManager, using a call chosen by Android version. cancelAlarm
 * rebuilds a matching PendingIntent, cancels it and deletes the stored alarm. Before registering
 * on Android Q and above, the request code and key are saved to AlarmPreferences, and cancelAlarm
 * resets them. The alarm field is shared, so later refresh, reschedule and cancel calls act on the
 * last alarm held.
 */
package alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.PlayerActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.alarm.AlarmNotificationReceiver;

import java.util.Calendar;
import java.util.Date;

import app.database.StationDatabase;
import app.storage.AlarmPreferences;

public class AlarmScheduler {

    private StationDatabase database;
    private AlarmManager alarmManager;
    private Context context;

    /**
     * Set by the constructor and by every scheduleAlarm call; cancelAlarm leaves it set.
     */
    private AlarmData alarm;
    private long alarmTime;

    /**
     * Reads the stored alarm once, opening the database only around the read. With none stored,
     * alarm stays null and refreshAlarm and rescheduleAlarm do nothing.
     */
    public AlarmScheduler(Context context) {

        this.context = context;
        database = new StationDatabase(context);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        database.open();
        AlarmData alarmData = database.loadAlarm();
        database.close();
        if (alarmData != null) {
            alarm = alarmData;
        }
    }

    /**
     * Returns the next trigger instant in epoch milliseconds, or 0 when the alarm's time cannot be
     * read or no stored calendar is available; scheduleAlarm treats 0 as failure. It starts from
     * the current time and moves that calendar forward.
     */
    private long getAlarmTime() {
        long time = 0;
        int difference;
        Calendar calendarAlarm;
        Calendar calendarBase;
        Date triggerDate;
        Calendar now;

        now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        int nowDay = now.get(Calendar.DAY_OF_WEEK);
        // Seconds are cleared so computed triggers land on a whole minute; milliseconds stay those
        // of the current clock.
        now.set(Calendar.SECOND, 0);

        calendarAlarm = Calendar.getInstance();
        // A null alarm throws here and is caught, giving 0.
        try {
            triggerDate = new Date(alarm.getTime());
            calendarAlarm.setTime(triggerDate);
        } catch (Exception e) {
            return time; // returns 0 when exception occurs in try block
        }

        // Entries are compared with nowDay, so they are Calendar DAY_OF_WEEK numbers (1 = Sunday
        // to 7 = Saturday). A non-numeric entry makes Integer.parseInt throw out of this method.
        // No repeat days (null or empty) leave repeatDays null.
        String[] repeatDays = TextUtils.isEmpty(alarm.getRepeatDays()) ? null : alarm.getRepeatDays().split(",");



        // A disabled alarm takes the single-shot branch even when repeat days are set, and so
        // does an enabled one without repeat days.
        if (!alarm.isEnabled() | repeatDays == null) {
            // single alarm at the stored time
            Log.e("testOfferright123", "" +getStoredCalendar().getTimeInMillis());
                // If the stored instant is still ahead, the result is exactly that instant;
                // otherwise it is the next day at the stored hour and minute. Example: now Tuesday
                // 22:00 and stored Tuesday 06:45 gives Wednesday 06:45.
                calendarBase = getStoredCalendar();
            if (calendarBase != null) {
                if (now.getTime().before(calendarBase.getTime())) {
                    now.set(Calendar.HOUR_OF_DAY, calendarBase.get(Calendar.HOUR_OF_DAY));
                    now.set(Calendar.MINUTE, calendarBase.get(Calendar.MINUTE));
                    triggerDate = new Date(alarm.getTime());
                    // setTime replaces the hour and minute set just above with the stored instant.
                    now.setTime(triggerDate);

                } else {
                    now.add(Calendar.DAY_OF_WEEK, 1);
                    now.set(Calendar.HOUR_OF_DAY, calendarBase.get(Calendar.HOUR_OF_DAY));
                    now.set(Calendar.MINUTE, calendarBase.get(Calendar.MINUTE));
                    triggerDate = new Date(alarm.getTime());

                }
            }
            else
            {
                return time;
            }
        } else {
            // repeating on the listed week days
            boolean dayFound = false;
            //find the next selected day, starting from today


            for (int i = 0; i < repeatDays.length; i++) {
                // Entries are read in listed order and the first day later in the week wins.
                // Example: today Wednesday (4), days "2,6", alarm 07:30: entry 2 matches nothing,
                // entry 6 adds 2 days, giving Friday 07:30.
                if (nowDay < Integer.parseInt(repeatDays[i])) {
                    //now is before
                    dayFound = true;
                    //set day
                    difference = Integer.parseInt(repeatDays[i]) - nowDay;
                    now.add(Calendar.DAY_OF_WEEK, difference);
                    break;
                } else if (nowDay == Integer.parseInt(repeatDays[i])) {
                    //check time
                    if (now.get(Calendar.HOUR_OF_DAY) < calendarAlarm.get(Calendar.HOUR_OF_DAY)) {
                        //valid
                        dayFound = true;
                        // Today's entry with a later alarm hour keeps today, so no days are added.
                        break;
                    } else if (now.get(Calendar.HOUR_OF_DAY) == calendarAlarm.get(Calendar.HOUR_OF_DAY)) {

                        // With an equal hour only a later minute keeps today; an equal minute
                        // counts as passed and the loop moves on to later entries.
                        if (now.get(Calendar.MINUTE) < calendarAlarm.get(Calendar.MINUTE)) {
                            dayFound = true;
                            break;
                        }

                    } else if (i != repeatDays.length - 1) {

                        // Later entries can still fall later this week. After the last entry, the
                        // first listed day of next week is taken below.
                        continue;
                    } else {
                        break;
                    }
                }
            }
            //no selected day left this week: go to the first selected day of next week
            if (!dayFound) {
                // This takes repeatDays[0] as the earliest day. Example: today Friday (6), days "2,4"
                // gives 7 - 6 + 2 = 3 days ahead, which is Monday.
                now.add(Calendar.DAY_OF_WEEK, 7 - nowDay + Integer.parseInt(repeatDays[0]));
            }
            now.set(Calendar.HOUR_OF_DAY, calendarAlarm.get(Calendar.HOUR_OF_DAY));
            now.set(Calendar.MINUTE, calendarAlarm.get(Calendar.MINUTE));
        }

        return now.getTimeInMillis();
    }

    /**
     * Returns a calendar holding the alarm's stored instant, or null when reading it throws, as
     * with a null alarm. The final setTime replaces the hour, minute and second set before it.
     */
    private Calendar getStoredCalendar() {
        Calendar stored;
        try {
            Calendar alarmDate;
            Calendar storedDate;

            storedDate = Calendar.getInstance();
            alarmDate = Calendar.getInstance();
            alarmDate.setTime(new Date(alarm.getTime()));
            storedDate.set(Calendar.HOUR_OF_DAY, alarmDate.get(Calendar.HOUR_OF_DAY));
            storedDate.set(Calendar.MINUTE, alarmDate.get(Calendar.MINUTE));
            storedDate.set(Calendar.SECOND, 0);
            storedDate.setTime(new Date(alarm.getTime()));
            stored = storedDate;
        } catch (Exception e) {
            stored = null;
        }
        return stored;
    }

    /**
     * Cancels the system alarm for the held alarm and deletes it from the database; without a held
     * alarm it does nothing. Any exception is swallowed, so the caller gets no sign of failure.
     */
    public void cancelAlarm() {
        try {

            Intent alarmIntent;
            PendingIntent alarmPendingIntent;

            if (alarm != null) {

                AlarmPreferences.saveRequestCode(0, context);
                AlarmPreferences.saveAlarmKey("default", context);


                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

                    AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarmIntent = new Intent(context, AlarmNotificationReceiver.class);
                    alarmIntent.putExtra("id",alarm.getAlarmKey());
                    // PendingIntents match by target class and request code, not by extras, so
                    // this one still matches the broadcast scheduleAlarm registered without the id
                    // extra.
                    alarmPendingIntent = PendingIntent.getBroadcast(context, alarm.getRequestCode(), alarmIntent, PendingIntent.FLAG_MUTABLE);

                    if(alarmPendingIntent!=null)
                    {
                        alarmMgr.cancel(alarmPendingIntent);
                        alarmPendingIntent.cancel();

                    }

                } else {

                    Log.e("more than lollipop","Done 1");
                    AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarmIntent = new Intent(context, PlayerActivity.class);
                    alarmIntent.putExtra("alarm_key_default_rfm",alarm.getAlarmKey());
                    // Request code 101918 and PlayerActivity match the Android P and lower path in
                    // scheduleAlarm.
                    alarmPendingIntent= PendingIntent.getActivity(context, 101918, alarmIntent, PendingIntent.FLAG_MUTABLE);
                    alarmMgr.cancel(alarmPendingIntent);
                    alarmPendingIntent.cancel();
                }



                // Only the stored copy is deleted; the alarm field stays set, so rescheduleAlarm
                // can register it again.
                database.open();
                database.deleteAlarm();
                database.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Registers the held alarm again with a fresh trigger time, whether or not it is enabled.
     */
    public void rescheduleAlarm() {
        if (alarm != null) {
            scheduleAlarm(alarm);
        }
    }

    /**
     * Brings the system alarm in line with the enabled flag: an enabled alarm is scheduled, and a
     * disabled one is cancelled and deleted from the database.
     */
    public void refreshAlarm() {

        if (alarm != null) {
            if (alarm.isEnabled()) {
                scheduleAlarm(alarm);
            } else {
                cancelAlarm();
                Log.e("testOfferrestet1","Done");

            }
        }
        else
        {
            Log.e("testOfferrestet1","error");

        }
    }

    /**
     * Makes alarmData the held alarm, even when null, and returns whether a system alarm was set;
     * on false it shows the alarm data error toast.
     */
    public boolean scheduleAlarm(AlarmData alarmData) {
        alarm = alarmData;
        boolean valid = false;
        if (alarm != null) {

            alarmTime = getAlarmTime();
            Log.e("testOffersetAalarm",alarmTime+"");

            if (alarmTime != 0) {
                valid = true;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    if (alarmMgr.canScheduleExactAlarms())
                    {
                            Intent alarmIntent = new Intent(context, AlarmNotificationReceiver.class);
                            // These are the values cancelAlarm later resets to 0 and the default
                            // key.
                            AlarmPreferences.saveRequestCode(alarm.getRequestCode(), context);
                            AlarmPreferences.saveAlarmKey(alarm.getAlarmKey(), context);
                            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, alarm.getRequestCode(), alarmIntent, PendingIntent.FLAG_MUTABLE);
                            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, alarmPendingIntent);
                    } else {
                        // From S through T without exact-alarm permission nothing is set.
                        valid = false;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            // Permission not granted
                            Intent alarmIntent = new Intent(context, AlarmNotificationReceiver.class);
                            AlarmPreferences.saveRequestCode(alarm.getRequestCode(), context);
                            AlarmPreferences.saveAlarmKey(alarm.getAlarmKey(), context);
                            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, alarm.getRequestCode(), alarmIntent, PendingIntent.FLAG_MUTABLE);
                            // From Android 14 without the permission the alarm is still set, but
                            // inexactly, so it may fire after alarmTime.
                            alarmMgr.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, alarmPendingIntent);
                            valid = true;

                        }
                    }

                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

                    // Android Q and R need no exact-alarm permission, so the exact call is made
                    // directly.
                    Intent alarmIntent = new Intent(context, AlarmNotificationReceiver.class);
                    AlarmPreferences.saveRequestCode(alarm.getRequestCode(),context);
                    AlarmPreferences.saveAlarmKey(alarm.getAlarmKey(),context);
                    PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, alarm.getRequestCode(), alarmIntent,PendingIntent.FLAG_MUTABLE);;
                    alarmManager. setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, alarmPendingIntent);
                } else {
                    // Android P and lower use setAlarmClock, which opens PlayerActivity with the
                    // alarm key instead of broadcasting to the receiver.
                    AlarmManager.AlarmClockInfo alarmClockInfo = null;
                    Intent alarmIntent = new Intent(context, PlayerActivity.class);
                    alarmIntent.putExtra("alarm_key_default_rfm",alarm.getAlarmKey());
                    PendingIntent alarmPendingIntent = PendingIntent.getActivity(context, 101918, alarmIntent, PendingIntent.FLAG_MUTABLE);
                    alarmClockInfo = new AlarmManager.AlarmClockInfo(alarmTime, alarmPendingIntent);
                    alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntent);
                }

            }
        }
        if (!valid) {
            Toast.makeText(context, context.getString(R.string.alarm_data_error), Toast.LENGTH_SHORT).show();
        }
        return valid;
    }
}
