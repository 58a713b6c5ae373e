/*
 * Screen for scheduling an alarm tied to the app's current station. The time picker, date picker
 * and weekday bar write into the hour, minute, year, month and dayOfMonth fields, and
 * getAlarmCalendar reads those fields when Set is pressed. The repeat checkbox chooses between a
 * one-time alarm on the picked date and weekday repeats, and it changes the shared date label to
 * match. On Set, the existing alarm is replaced through AlarmScheduler, the new one is stored in
 * StationDatabase, and the activity closes. Without a current station the screen closes during
 * onCreate.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities;

import android.app.DatePickerDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;

import utils.ImageLoader;

import app.model.Station;

import base.BaseActivity;

import app.database.StationDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import alarm.AlarmData;
import alarm.AlarmScheduler;
import alarm.StationItem;
import alarm.WeekdayBar;

/**
 * Acts as both the weekday bar's listener and the click handler for the Set and Cancel buttons.
 */
public class AlarmActivity extends BaseActivity implements WeekdayBar.WeekdayListener, View.OnClickListener {



    private Toolbar toolbar;

    private TimePicker timePicker;

    private CheckBox repeatCheckBox;

    private WeekdayBar weekdayBar;

    private LinearLayout weekdayLayout;

    private String timeText,dateLabel;

    /**
     * Year, month and day are seeded with today in onCreate, so a date exists even when the user
     * never opens the date picker; month is zero-based as in Calendar.
     */
    private int hour, minute,year,month,dayOfMonth;

    private ImageView logoView,datePickerIcon;

    private TextView nameView, classicView,dateView;

    private Station station;

    private StationDatabase database;

    private AlarmScheduler alarmScheduler;

    private List selectedDays;

    private RelativeLayout datePickerLayout;

    private SimpleDateFormat dateFormat;

    /**
     * pickedDate stays null until a date is chosen; updateRepeatLabel then falls back to now.
     */
    private Date pickedDate,now;

    private Calendar calendar;

    private boolean isDuplicate(AlarmData alarmData) {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 101 is handled; its result is stored as the app-wide notification
        // permission flag.
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    AppApplication.getInstance().notificationPermissionGranted = true;
                } else {

                    AppApplication.getInstance().notificationPermissionGranted = false;
                    // Permission Denied
                }
                break;

            default:
                break;
        }
    }

    /**
     * Keeps the repeat checkbox in step with the bar: at least one selected day checks it, none
     * unchecks it. Changing the box fires its listener, which rebuilds the label again.
     */
    @Override
    public void onWeekdaysChanged(int position, final ArrayList weekdays) {

        boolean checkRepeat = false;
        for (StationItem stationItem : (ArrayList<StationItem>) weekdays) {
            if (stationItem.isFavorite()) {
                checkRepeat = true;
                updateRepeatLabel();
                break;
            }
        }


        repeatCheckBox.setChecked(checkRepeat);
    }

    /**
     * Collects the sort orders of the selected days again on each change, replacing the list
     * rather than editing it.
     */
    @Override
    public void onDayChanged(int position, StationItem item) {
        selectedDays = null;
        selectedDays = new ArrayList();
        for (StationItem stationItem : (ArrayList<StationItem>) weekdayBar.getWeekdays()) {
            if (stationItem.isFavorite()) {
                selectedDays.add(stationItem.getSortOrder());
            }
        }
    }

    /**
     * Any failure, such as a station id that is not a whole number for parseInt or a null
     * calendar, yields null instead of throwing. The enabled flag follows the repeat checkbox, and
     * the other fields are copied from the station as the setters name them.
     */
    private AlarmData buildAlarm() {
        try {

            AlarmData alarmData = new AlarmData();
            alarmData.setEnabled(repeatCheckBox.isChecked());
            alarmData.setStationName("");
            alarmData.setTime(getAlarmCalendar().getTimeInMillis());
            alarmData.setRepeatDays(getSelectedDays());
            alarmData.setAlarmKey(station.getStationId());
            alarmData.setRequestCode(Integer.parseInt(station.getStationId()));
            alarmData.setSubtitle(station.getSubtitle());
            alarmData.setDayLabel(station.getGenre());
            alarmData.setLabel(station.getName());
            alarmData.setTone(station.getImageUrl());
            return alarmData;
        } catch (Exception ex) {
            return null;
        }

    }

    /**
     * Joins the selected days' sort orders with commas and drops the trailing one. For example,
     * orders 1 and 3 give "1,3,", which becomes "1,3"; no selection gives an empty string.
     */
    private String getSelectedDays() {
        StringBuilder days = new StringBuilder();
        for (StationItem stationItem : (ArrayList<StationItem>) weekdayBar.getWeekdays()) {
            if (stationItem.isFavorite()) {
                days.append(stationItem.getSortOrder()).append(",");
            }
        }
        if (days.length() > 0) {
            return days.toString().substring(0, days.length() - 1);
        }
        return "";
    }

    /**
     * Starts from the current moment and sets the chosen hour and minute with seconds and
     * milliseconds zeroed. For example, hour 7 and minute 30 give today at 07:30:00.000. A past
     * time is returned as is.
     */
    private Calendar getAlarmCalendar() {
        try {
            Calendar alarmCalendar = Calendar.getInstance();
            alarmCalendar.set(Calendar.HOUR_OF_DAY, hour);
            alarmCalendar.set(Calendar.MINUTE, minute);
            alarmCalendar.set(Calendar.SECOND, 0);
            alarmCalendar.set(Calendar.MILLISECOND, 0);
            // a picked date only applies to a one-time alarm
            if (year > 0 && month >= 0 && dayOfMonth > 0 && !repeatCheckBox.isChecked()) {
                alarmCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                alarmCalendar.set(Calendar.MONTH, month);
                alarmCalendar.set(Calendar.YEAR, year);
            }
            Log.e("testOffer1", "check" + alarmCalendar.getTimeInMillis());
            return alarmCalendar;
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Clicks from other views return early, so the activity closes only after Cancel or a
        // successful Set.
        int id = v.getId();
        // Both buttons cancel the existing alarm; set does so only once the new alarm is built.
        if (id == R.id.id_alarm_can) {
            alarmScheduler.cancelAlarm();
        } else if (id == R.id.id_set_alarm_btn) {


            final AlarmData alarmData = buildAlarm();
            // If building fails, the activity stays open and the old alarm is kept. If scheduling
            // fails, it stays open too, but the old alarm has already been cancelled by then.
            if (alarmData == null)
                return;
            if (isDuplicate(alarmData)) {
                Log.e("testOffer12","ss");
                return;
            }
            alarmScheduler.cancelAlarm();
            if (!alarmScheduler.scheduleAlarm(alarmData))
                return;

            // A second AlarmData is built from the same fields for the stored row, after
            // scheduling has succeeded.
            database = new StationDatabase(getApplicationContext());
            database.open();
            database.insertAlarm(buildAlarm());
            database.close();
            Toast.makeText(getApplicationContext(), getString(R.string.alarm_success_set), Toast.LENGTH_SHORT).show();
        } else {
            return;
        }
        finish();
    }



    /**
     * Reads the station before inflating anything that depends on it; initViews and
     * loadStationInfo assume it is not null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_alarm);
        station = AppApplication.getInstance().loadCurrentStation();
        if (station == null) {
            finish();
            return;
        }

        calendar = Calendar.getInstance();
        now = new Date();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        initViews();
        updateDateLabel(now);


    }

    /**
     * Renders the date as abbreviated weekday, day, abbreviated month and year in the default
     * locale. Formatting errors are printed and leave the label unchanged.
     */
    private void updateDateLabel(Date date)
    {
        try {
            dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy");
           dateLabel = dateFormat.format(date);
            dateView.setText(dateLabel);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The alarm scheduler and all helper setups run after the views are looked up;
     * setupRepeatCheckBox has to run before setupWeekdayBar so that both exist before either
     * listener fires.
     */
    private void initViews() {
        timePicker = (TimePicker) findViewById(R.id.id_alarm_time_picker);
        Button setAlarmBtn = (Button) findViewById(R.id.id_set_alarm_btn);
        Button cancelAlarmBtn = (Button) findViewById(R.id.id_alarm_can);
        nameView = (TextView) findViewById(R.id.txt_name);
        classicView = (TextView) findViewById(R.id.txt_classic);
        logoView = (ImageView) findViewById(R.id.radio_image);
        dateView = (TextView)findViewById(R.id.mCurrentDate_tv);
        datePickerIcon = (ImageView)findViewById(R.id.datepicker);
        datePickerLayout = (RelativeLayout)findViewById(R.id.datePickerClick);
        weekdayLayout = (LinearLayout) findViewById(R.id.id_alarm_weekday_lyt);
        setAlarmBtn.setOnClickListener(this);
        cancelAlarmBtn.setOnClickListener(this);
        // The dialog opens on the date currently held in the fields, not always on today.
        datePickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int pickedYear, int pickedMonth, int pickedDayOfMonth) {
                        // The fields are updated before parsing, so a parse failure still changes
                        // the alarm date even though the label stays as it was.
                        year=pickedYear;
                        month=pickedMonth;
                        dayOfMonth=pickedDayOfMonth;

                        // the picker's month is zero-based
                        String dateStr=year+"/"+(month+1)+"/"+dayOfMonth;

                        try {
                            pickedDate = new SimpleDateFormat("yyyy/MM/dd").parse(dateStr);
                            updateDateLabel(pickedDate);
                        }
                        catch (ParseException ex)
                        {
                            ex.printStackTrace();
                        }
                        // Choosing a date means a one-time alarm, so repeat is switched off, and
                        // its listener hides the weekday row.
                        if(repeatCheckBox.isChecked())
                            repeatCheckBox.setChecked(false);
                    }
                };
                DatePickerDialog dpDialog = new DatePickerDialog(AlarmActivity.this, dateSetListener, year, month, dayOfMonth);
                // The minimum date is set one second in the past so that today is still
                // selectable.
                dpDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                dpDialog.show();
            }
        });
        alarmScheduler = new AlarmScheduler(getApplicationContext());
        setupToolbar();
        setupTimePicker();
        setupRepeatCheckBox();
        setupWeekdayBar();
        loadStationInfo();
    }

    private void loadStationInfo() {
        nameView.setText(station.getName());
        classicView.setText(station.getGenre());

        if (TextUtils.isEmpty(station.getImageUrl())) {
            logoView.setImageResource(R.drawable.ic_station_default);
        } else {
            ImageLoader.getInstance().loadImage(station.getImageUrl(),
                    R.drawable.ic_station_default, logoView);
        }

    }

    /**
     * On the first call, hour and minute are seeded from the calendar taken in onCreate, so Set
     * without touching the picker uses that time. Later changes come only through the time-changed
     * listener.
     */
    private void setupTimePicker() {

        if (timeText == null) {
            timeText = calendar.getTime().getHours()+":"+calendar.getTime().getMinutes();
            hour = calendar.getTime().getHours();
            minute = calendar.getTime().getMinutes();
            now = new Date();
            Calendar cal= Calendar.getInstance();
            cal.setTime(now);
            now = cal.getTime();
            updateDateLabel(now);
        }



        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int m) {
                hour = hourOfDay;
                minute = m;
                timeText = hourOfDay + ":" + m;
            }
        });
    }


    /**
     * Checking the box activates the weekday bar and shows its row; unchecking hides it. Either
     * way the date label is rebuilt.
     */
    private void setupRepeatCheckBox() {
        repeatCheckBox = (CheckBox) findViewById(R.id.id_repeat_alarm_cb);
        repeatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    weekdayBar.setActive(true);
                    weekdayBar.setRepeatEnabled(true);
                    weekdayLayout.setVisibility(View.VISIBLE);
                } else {

                    weekdayBar.setRepeatEnabled(false);
                    weekdayLayout.setVisibility(View.GONE);
                }

                updateRepeatLabel();
            }
        });
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Alarm");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The bar starts inactive and is switched on only when repeat is checked.
     */
    private void setupWeekdayBar() {

        weekdayBar = new WeekdayBar(this, R.id.id_alarm_weekday_bar).setMinSelected(1)
                .setMaxSelected(1)
                .setMultiSelect(true)
                .setBorderColor(R.color.bordercolor)
                .setSelectedTextColor(android.R.color.white)
                .setNormalBackground(android.R.color.transparent)
                .setNormalTextColor(android.R.color.white)
                .setListener(this);


        weekdayBar.setActive(false);
    }

    /**
     * With repeat checked, the label lists the first three letters of each selected day. For
     * example, Monday and Wednesday give "Mon, Wed, " with a trailing separator. Otherwise it
     * shows the picked date, or now if none was picked.
     */
    private void updateRepeatLabel() {

        if (repeatCheckBox.isChecked()) {
            StringBuilder builders=new StringBuilder();
            for (StationItem stationItem : (ArrayList<StationItem>) weekdayBar.getWeekdays()) {
                if (stationItem.isFavorite()) {
                    String day = stationItem.getName().length()>=3?stationItem.getName().substring(0,3):stationItem.getName();
                    builders.append(day+", ");
                    dateView.setText(builders);
                }
            }
        } else {
            updateDateLabel(pickedDate==null?now:pickedDate);
        }
    }
}
