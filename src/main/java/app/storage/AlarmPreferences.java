/*
 * Reads and writes every stored app setting through static helpers over the default
 * SharedPreferences. Each call fetches the preferences afresh from the given context, and writes
 * use apply(). A value written is therefore visible to the next read at once, while the disk write
 * finishes in the background. Getters supply defaults when a key was never written.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app's stored settings, all in the default SharedPreferences (where SettingsFragment's
 * preferences also write): theme, the current station, rating and update state, the alarm's
 * request code and key, and the FCM token.
 */
public class AlarmPreferences {

    /**
     * These key strings are the names stored on the device; changing one makes previously saved
     * values unreachable.
     */
    private static final String THEME = "themePref";
    private static final String STATION_ID = "station_id";
    private static final String STATION_CONTENT_URL = "station_content_url";
    private static final String STATION_NAME = "station_name";
    private static final String STATION_LOGO_URL = "station_logo_url";
    private static final String STATION_COUNTRY = "station_country";
    private static final String STATION_GENRE = "station_genre";
    private static final String RATING_STATE = "rating_state";
    private static final String ADS_REMOVED = "ads_removed";
    private static final String SAVED_VERSION = "saved_version";
    private static final String ALARM_REQUEST_CODE = "alarm_request_code";
    private static final String ALARM_KEY = "alarm_key";
    private static final String ENABLED = "enabled";
    private static final String FCM_TOKEN = "fcm_token";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * apply() does not block or report failure; the new value is visible in memory immediately.
     */
    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getTheme(Context context) {
        // Falls back to "light" until a theme has been stored.
        return prefs(context).getString(THEME, "light");
    }

    public static void setStationId(Context context, String id) {
        putString(context, STATION_ID, id);
    }

    public static String getStationId(Context context) {
        // Null until a station has been saved. The other station getters below behave the same
        // way.
        return prefs(context).getString(STATION_ID, null);
    }

    public static void setStationContentUrl(Context context, String url) {
        putString(context, STATION_CONTENT_URL, url);
    }

    public static String getStationContentUrl(Context context) {
        return prefs(context).getString(STATION_CONTENT_URL, null);
    }

    public static void setStationName(Context context, String name) {
        putString(context, STATION_NAME, name);
    }

    public static String getStationName(Context context) {
        return prefs(context).getString(STATION_NAME, null);
    }

    public static void setStationLogoUrl(Context context, String url) {
        putString(context, STATION_LOGO_URL, url);
    }

    public static String getStationLogoUrl(Context context) {
        return prefs(context).getString(STATION_LOGO_URL, null);
    }

    public static void setStationCountry(Context context, String country) {
        putString(context, STATION_COUNTRY, country);
    }

    public static String getStationCountry(Context context) {
        return prefs(context).getString(STATION_COUNTRY, null);
    }

    public static void setStationGenre(Context context, String genre) {
        putString(context, STATION_GENRE, genre);
    }

    public static String getStationGenre(Context context) {
        return prefs(context).getString(STATION_GENRE, null);
    }

    /**
     * 1 once the rating prompt has been answered.
     */
    public static int getRatingState(Context context) {
        // Falls back to 0 when never written.
        return prefs(context).getInt(RATING_STATE, 0);
    }

    /**
     * Writes the same key as saveRatingState, so either name changes the one stored state.
     */
    public static void setRatingPrompted(Context context, int state) {
        putInt(context, RATING_STATE, state);
    }

    public static void saveRatingState(Context context, int state) {
        putInt(context, RATING_STATE, state);
    }

    /**
     * 1 when ads are removed; nothing in the app sets it.
     */
    public static int getAdsRemoved(Context context) {
        return prefs(context).getInt(ADS_REMOVED, 0);
    }

    public static int getSavedVersion(Context context) {
        // Falls back to 0 when never written, so on a first run any stored version code compares
        // as different.
        return prefs(context).getInt(SAVED_VERSION, 0);
    }

    public static void saveVersion(Context context, int versionCode) {
        putInt(context, SAVED_VERSION, versionCode);
    }

    /**
     * The stored alarm's request code; 0 when no alarm is set.
     */
    public static void saveRequestCode(int requestCode, Context context) {
        putInt(context, ALARM_REQUEST_CODE, requestCode);
    }

    public static int loadRequestCode(Context context) {
        // Falls back to 0 when nothing has been stored.
        return prefs(context).getInt(ALARM_REQUEST_CODE, 0);
    }

    /**
     * The stored alarm's key (its station id); "default" when no alarm is set.
     */
    public static void saveAlarmKey(String alarmKey, Context context) {
        putString(context, ALARM_KEY, alarmKey);
    }

    public static String loadAlarmKey(Context context) {
        // Falls back to "default" when nothing has been stored.
        return prefs(context).getString(ALARM_KEY, "default");
    }

    public static boolean isEnabled(Context context) {
        // No setter for this key exists here; the value is false until something else writes
        // "enabled" into the same preferences.
        return prefs(context).getBoolean(ENABLED, false);
    }

    public static void saveFcmToken(Context context, String token) {
        putString(context, FCM_TOKEN, token);
    }
}
