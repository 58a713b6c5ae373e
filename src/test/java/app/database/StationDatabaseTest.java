/*
 * Checks that StationDatabase holds one alarm at a time. A second insert replaces the first, a
 * null repeat-days value reads back as an empty string, and deleteAlarm leaves getAlarm returning
 * null.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import alarm.AlarmData;

@RunWith(RobolectricTestRunner.class)
public class StationDatabaseTest {

    /**
     * The key is parsed as the request code, so it must be numeric. The alarm is enabled only when
     * repeat days are given.
     */
    private static AlarmData alarm(String key, String repeatDays) {
        AlarmData alarm = new AlarmData();
        alarm.setAlarmKey(key);
        alarm.setRequestCode(Integer.parseInt(key));
        alarm.setLabel("Radio " + key);
        alarm.setTime(1700000000000L);
        alarm.setRepeatDays(repeatDays);
        alarm.setEnabled(repeatDays != null);
        return alarm;
    }

    @Test
    public void keepsOneAlarm() {
        StationDatabase db = new StationDatabase(RuntimeEnvironment.getApplication());
        db.open();
        assertNull(db.getAlarm());
        db.insertAlarm(alarm("101", "2,4"));
        db.insertAlarm(alarm("102", null));

        AlarmData stored = db.loadAlarm();
        // Key 102 is expected, which shows the second insert overwrote alarm 101 instead of adding
        // a row.
        assertEquals("102", stored.getAlarmKey());
        assertEquals(102, stored.getRequestCode());
        assertEquals(1700000000000L, stored.getTime());
        assertEquals("", stored.getRepeatDays());
        db.deleteAlarm();
        assertNull(db.getAlarm());
        db.close();
    }
}
