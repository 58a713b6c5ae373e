/*
 * Shows the one alarm stored in StationDatabase and lets the user drop it or replace it. onCreate
 * reads that alarm once into alarmData and fills the screen from it: time, label, a subtitle
 * joined from two optional parts, station image, repeat days and when it next rings. The next-ring
 * text is computed by buildAlarmCalendar and updateRemainingTime, with help from dayOf and
 * formatRemaining. Both buttons go through onClick to a confirmation dialog, and only a confirmed
 * dialog calls AlarmScheduler.cancelAlarm before this screen finishes.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import utils.ImageLoader;
import alarm.AlarmData;
import alarm.AlarmScheduler;
import app.database.StationDatabase;

public class AlarmCurrentActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView timeValueText,repeatValueText,remainingTimeText,nameText, subtitleText;
    private Button cancelButton,setButton;
    private ImageView stationImage;
    private Toolbar toolbar;
    /**
     * alarmData is the one record every display method reads; alarmScheduler is used only by the
     * two confirmation dialogs, to cancel the alarm.
     */
    private AlarmScheduler alarmScheduler;
    private AlarmData alarmData;
    private StationDatabase database;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_alarm);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setTitle("Alarm");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        alarmScheduler = new AlarmScheduler(getApplicationContext());
        // The database is open only around the single getAlarm read and closed right after.
        // alarmData is not reloaded anywhere in this class, so changes made elsewhere appear only
        // when the screen is created again.
        database = new StationDatabase(getApplicationContext());
        database.open();
        alarmData = database.getAlarm();
        database.close();

        timeValueText = findViewById(R.id.id_alarm_time_value_tv);
        repeatValueText = findViewById(R.id.id_alarm_repeat_value_tv);
        remainingTimeText = findViewById(R.id.id_alarm_remaining_time_value_tv);
        nameText = findViewById(R.id.txt_name);
        subtitleText = findViewById(R.id.txt_classic);
        stationImage = findViewById(R.id.radio_image);

        cancelButton = findViewById(R.id.id_cancel_alarm_btns);
        setButton = findViewById(R.id.id_set_alarm_btn);

        cancelButton.setOnClickListener(this);
        setButton.setOnClickListener(this);

        // All view filling sits in one try. An exception, such as from a null alarmData or a
        // non-numeric repeat-day entry, stops the remaining steps, and the views not yet filled
        // keep what the layout gives them.
        try {

            timeValueText.setText(formatTime(alarmData.getTime()));
            nameText.setText(alarmData.getLabel());
            updateRemainingTime();

            // Joins the day label and the subtitle with ", " and skips null parts. Both present
            // gives "dayLabel, subtitle", only one gives that one alone, and neither gives an
            // empty text.
            String subTitle = "";

            if (alarmData.getDayLabel() != null){
                subTitle = alarmData.getDayLabel();
            }
            if (alarmData.getSubtitle() != null){
                if (subTitle.length() == 0)
                    subTitle = alarmData.getSubtitle();
                else
                    subTitle += ", "+ alarmData.getSubtitle();
            }

            subtitleText.setText(subTitle);




            //------Station Image-------
            if (TextUtils.isEmpty(alarmData.getTone())) {
                stationImage.setImageResource(R.drawable.ic_station_default);
            } else {
                ImageLoader.getInstance().display(alarmData.getTone(), R.drawable.ic_station_default, stationImage);
            }




            // An enabled alarm lists its repeat days; a disabled one recomputes the remaining time
            // and shows NO for repeat.
            if (alarmData.isEnabled()){
                repeatValueText.setText(formatRepeatDays(alarmData.getRepeatDays()));
            }else {
                updateRemainingTime();
                repeatValueText.setText("NO");
            }






        }catch (Exception e){
            e.printStackTrace();
        }



    }


    /**
     * Enabled alarms show the "--:--:--" placeholder. Otherwise the next occurrence of the alarm's
     * time is shown as today, tomorrow or its date. Any exception also falls back to the
     * placeholder.
     */
    private void updateRemainingTime(){
        if (alarmData.isEnabled()){
            remainingTimeText.setText("--:--:--");
        }else {
            try{
                Date now = new Date(Calendar.getInstance().getTimeInMillis());
                Calendar alarmCalender = buildAlarmCalendar();
                if (alarmCalender != null){
                    long time = alarmCalender.getTimeInMillis();
                    // The alarm is still ahead and has the same yyyyMMdd date as now, so the today
                    // text is used.
                    if (now.before(alarmCalender.getTime()) && dayOf(time).equals(dayOf(now.getTime()))){
                        remainingTimeText.setText(getString(R.string.alarm_today_txt,formatRemaining(alarmCalender.getTimeInMillis())));
                    }else if (now.before(alarmCalender.getTime()) && dayOf(time - TimeUnit.DAYS.toMillis(1)).equals(dayOf(now.getTime()))){
                        remainingTimeText.setText(getString(R.string.alarm_tomorrow_txt,formatRemaining(time)));
                    }else if (now.before(alarmCalender.getTime())){
                        remainingTimeText.setText(DateFormat.format("EEE, dd MMM", time) + ", " + formatRemaining(time));
                    }else {
                        alarmCalender.add(Calendar.DATE,1);
                        remainingTimeText.setText(getString(R.string.alarm_tomorrow_txt,formatRemaining(alarmCalender.getTimeInMillis())));
                    }
                }
            }catch (Exception e){
                remainingTimeText.setText("--:--:--");
                e.printStackTrace();
            }
        }
    }

    /**
     * A stored time still ahead (a picked later date) is returned as is, as AlarmScheduler does.
     * Otherwise only its hour and minute are kept and put on today's date with seconds
     * set to 0. For example, a stored 07:30 from any day becomes 07:30:00 today. Returns null on
     * failure, and the caller then leaves the text unchanged.
     */
    private Calendar buildAlarmCalendar(){
        try {
            Calendar calendar= Calendar.getInstance();
            Calendar storedCalendar = Calendar.getInstance();
            storedCalendar.setTimeInMillis(alarmData.getTime());
            if (storedCalendar.after(calendar))
                return storedCalendar;
            calendar.set(Calendar.HOUR_OF_DAY, storedCalendar.get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, storedCalendar.get(Calendar.MINUTE));
            // Milliseconds are not reset, so the result keeps the current millisecond count and
            // can sit up to one second past the whole minute.
            calendar.set(Calendar.SECOND, 0);
            return calendar;
        }catch (Exception e){
            return null;
        }
    }

    //-----Helping functions------

    private String dayOf(long time) {
        return DateFormat.format("yyyyMMdd", time).toString();
    }

    /**
     * Turns a comma-separated list of day numbers into two-letter names, from 1 as SU through 7 as
     * SA, the numbering Calendar uses. Numbers outside 1..7 are skipped, and every name is
     * followed by a comma: "2,4,9" gives "MO,WE,". A non-numeric part, including an empty string,
     * makes parseInt throw.
     */
    private String formatRepeatDays(String days) {
        StringBuilder stringBuilder = new StringBuilder();
        String dayName="";
        String[] dayParts= days.split(",");
        if (dayParts.length > 0){
            for (int i=0; i < dayParts.length; i++){
                int daynumber = Integer.parseInt(dayParts[i]);

                if (daynumber == 1){
                    dayName="SU";
                }else if (daynumber == 2){
                    dayName="MO";
                }else if (daynumber == 3){
                    dayName="TU";
                }else if (daynumber == 4){
                    dayName="WE";
                }else if (daynumber == 5){
                    dayName="TH";
                }else if (daynumber == 6){
                    dayName="FR";
                }else if (daynumber == 7){
                    dayName="SA";
                }else {
                    continue;
                }

                stringBuilder.append(dayName).append(",");
            }
        }

        return stringBuilder.toString();
    }
    private String formatRemaining(long time) {
        long ONE_SECOND = TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS);
        long ONE_MINUTE = TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES);
        long ONE_HOUR = TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);
        long ONE_DAY = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);

        // Time left from now in hours and minutes. For example, 25 h 10 min ahead shows as 25 h
        // 10 min. Leftover seconds are dropped, and a past time gives negative parts because %
        // keeps the sign.
        long diff = time - Calendar.getInstance().getTimeInMillis();
        long hours = diff / ONE_HOUR;
        diff = diff % ONE_HOUR;
        long minutes = diff / ONE_MINUTE;
        diff = diff % ONE_MINUTE;
        // Example: a diff of 5,430,000 ms is 1 hour with 1,830,000 ms left, which is 30 minutes,
        // so the hours text gets 1 and 30. Under 60,000 ms both parts are 0, and the
        // less-than-a-minute text is used.
        if (hours == 0 && minutes == 0) {
            return getString(R.string.alarm_in_less_than_one_min);
        } else if (hours == 0) {
            return getString(R.string.alarm_in_minutes, minutes);
        } else {
            return getString(R.string.alarm_in_hours, hours, minutes);
        }
    }
    private String formatTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        String am;
        if (calendar.getTime().getHours() < 10)
            am = "0" +calendar.getTime().getHours();
        else
            am = "" +calendar.getTime().getHours();

        String min;
        if (calendar.getTime().getMinutes() < 10)
            min = "0" +calendar.getTime().getMinutes();
        else
            min = "" +calendar.getTime().getMinutes();

        // Uses Android DateFormat with the device locale. "hh" is a 12-hour clock, so the AM/PM
        // marker tells a morning alarm from an evening one.
        return DateFormat.format("EEE, dd MMM hh:mm a", time).toString();
    }


    /**
     * Yes cancels the scheduled alarm through AlarmScheduler, then closes the dialog and this
     * screen. No only closes the dialog and leaves the alarm in place.
     */
    private void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Confirm")
                .setMessage("Are you sure you want to cancel the alarm?.")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alarmScheduler.cancelAlarm();
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();
    }
    /**
     * Proceed calls cancelAlarm before AlarmActivity is started and this screen finishes; Cancel
     * only dismisses the dialog.
     */
    private void showSetAlarmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage("by removing current alarm you can set a new alarm.")
                .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alarmScheduler.cancelAlarm();
                        startActivity(new Intent(getApplicationContext(),AlarmActivity.class));
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();
    }


    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }


    @Override
    public void onClick(View v) {
        // Both buttons arrive here, and each opens a confirmation dialog, so nothing changes until
        // the user confirms.
        switch (v.getId()){
            case R.id.id_cancel_alarm_btns:
                showCancelDialog();
                break;
            case R.id.id_set_alarm_btn:
                showSetAlarmDialog();
                break;
        }
    }
}
