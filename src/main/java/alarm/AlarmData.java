/*
 * Holds one alarm's settings as a serializable bean with a getter and setter for each field and no
 * checks, so any value, null strings included, is stored as given. AlarmScheduler reads it: the
 * time, repeat days and enabled flag decide the trigger instant, and the key and request code
 * identify the pending system alarm.
 */
package alarm;

import java.io.Serializable;

public class AlarmData implements Serializable {

    private String alarmKey;
    private String label;

    /**
     * Epoch milliseconds. A repeating alarm uses only the hour and minute, while a one-shot alarm
     * still in the future fires at this exact instant.
     */
    private long time;
    /**
     * Comma-separated Calendar day numbers, 1 for Sunday to 7 for Saturday. The scheduler treats
     * the first entry as the earliest day, and null or empty means no repeat.
     */
    private String repeatDays;
    private boolean enabled;
    private String tone;
    private String dayLabel;
    private String subtitle;
   /**
    * On Android Q and above, AlarmScheduler uses this as the PendingIntent request code.
    */
   private int requestCode;
   private String stationName;

    public int getRequestCode() {
        return requestCode;
    }

    public String getStationName() {
        return stationName;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDayLabel() {
        return dayLabel;
    }

    public String getAlarmKey() {
        return alarmKey;
    }

    public String getTone() {
        return tone;
    }

    public String getLabel() {
        return label;
    }

    public long getTime() {
        return time;
    }

    public String getRepeatDays() {
        return repeatDays;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDayLabel(String dayLabel) {
        this.dayLabel = dayLabel;
    }

    public void setAlarmKey(String alarmKey) {
        this.alarmKey = alarmKey;
    }

    public void setTone(String tone) {
        this.tone = tone;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setRepeatDays(String repeatDays) {
        this.repeatDays = repeatDays;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
