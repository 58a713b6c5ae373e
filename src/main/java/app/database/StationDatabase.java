package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import alarm.AlarmData;
import app.model.Station;
import model.RecentSearch;

/**
 * The app's one SQLite store: favourites and recents (both keyed by stream URL), recent search
 * queries and the single stored alarm. Callers open() before use and close() after.
 */
public class StationDatabase {

    private static final String DB_NAME = "stations.db";
    private static final int DB_VERSION = 1;

    private static final String FAVORITES = "favorites";
    private static final String RECENTS = "recents";
    private static final String SEARCHES = "recent_searches";
    private static final String ALARM = "alarm";

    private static final String STATION_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, st_id TEXT, name TEXT, image TEXT, genre TEXT, region TEXT, st_link TEXT NOT NULL UNIQUE, country_name TEXT";

    private final Helper helper;
    private SQLiteDatabase db;

    public StationDatabase(Context context) {
        helper = new Helper(context.getApplicationContext());
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
        db = null;
    }

    // ---- favourites ----

    public boolean isFavorite(String url) {
        if (url == null)
            return false;
        return DatabaseUtils.queryNumEntries(db, FAVORITES, "st_link = ?", new String[]{url}) > 0;
    }

    /**
     * Returns the new row id, or -1 when the URL is already stored or the insert failed.
     */
    public long addFavorite(Station station) {
        return db.insertWithOnConflict(FAVORITES, null, toValues(station), SQLiteDatabase.CONFLICT_IGNORE);
    }

    public boolean deleteFavorite(String url) {
        if (url == null)
            return false;
        return db.delete(FAVORITES, "st_link = ?", new String[]{url}) > 0;
    }

    public List<Station> getFavoriteStations() {
        return readStations(db.query(FAVORITES, null, null, null, null, null, "_id"));
    }

    public List<Station> getFavorites() {
        return getFavoriteStations();
    }

    public int getFavoriteCount() {
        return (int) DatabaseUtils.queryNumEntries(db, FAVORITES);
    }

    /**
     * Works on an instance that was never opened: it reads through its own connection.
     */
    public int getFavoriteCount(boolean ownConnection) {
        int count = (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), FAVORITES);
        if (db == null)
            helper.close();
        return count;
    }

    public void deleteAll() {
        db.delete(FAVORITES, null, null);
    }

    public void removeByUrl(String url) {
        db.delete(FAVORITES, "st_link = ?", new String[]{url});
    }

    public long insertByUrl(String url) {
        ContentValues values = new ContentValues();
        values.put("st_link", url);
        return db.insert(FAVORITES, null, values);
    }

    // ---- recents ----

    /**
     * Stores the station as the newest recent (an older row with the same URL is replaced) and
     * returns the stored record with lastUpdated set; null when the insert failed.
     */
    public Station addRecent(Station station) {
        db.delete(RECENTS, "st_link = ?", new String[]{String.valueOf(station.getContentUrl())});
        ContentValues values = toValues(station);
        values.put("last_updated", System.currentTimeMillis());
        long rowId = db.insert(RECENTS, null, values);
        if (rowId == -1)
            return null;
        List<Station> stored = readStations(db.query(RECENTS, null, "_id = ?", new String[]{String.valueOf(rowId)}, null, null, null));
        return stored.isEmpty() ? null : stored.get(0);
    }

    /**
     * Newest first.
     */
    public List<Station> getStations() {
        return readStations(db.query(RECENTS, null, null, null, null, null, "last_updated DESC, _id DESC"));
    }

    public List<Station> getRecent() {
        return getStations();
    }

    public int getRecentCount() {
        return (int) DatabaseUtils.queryNumEntries(db, RECENTS);
    }

    public boolean clearRecent() {
        db.delete(RECENTS, null, null);
        return true;
    }

    /**
     * The station played last, or null when none was stored.
     */
    public Station getStoredStation() {
        List<Station> last = readStations(db.query(RECENTS, null, null, null, null, null, "last_updated DESC, _id DESC", "1"));
        return last.isEmpty() ? null : last.get(0);
    }

    // ---- recent searches ----

    public int getRecentSearchCount() {
        return (int) DatabaseUtils.queryNumEntries(db, SEARCHES);
    }

    /**
     * Newest first.
     */
    public List<RecentSearch> getRecentSearches() {
        List<RecentSearch> searches = new ArrayList<>();
        Cursor cursor = db.query(SEARCHES, new String[]{"query"}, null, null, null, null, "time DESC, _id DESC");
        try {
            while (cursor.moveToNext())
                searches.add(new RecentSearch(cursor.getString(0)));
        } finally {
            cursor.close();
        }
        return searches;
    }

    /**
     * A query searched again moves to the front instead of being stored twice.
     */
    public void addRecentSearch(String query) {
        db.delete(SEARCHES, "query = ?", new String[]{String.valueOf(query)});
        ContentValues values = new ContentValues();
        values.put("query", query);
        values.put("time", System.currentTimeMillis());
        db.insert(SEARCHES, null, values);
    }

    public void clearRecentSearches() {
        db.delete(SEARCHES, null, null);
    }

    // ---- alarm (one row) ----

    /**
     * Replaces the stored alarm.
     */
    public void insertAlarm(AlarmData alarm) {
        db.delete(ALARM, null, null);
        ContentValues values = new ContentValues();
        values.put("alarm_key", alarm.getAlarmKey());
        values.put("label", alarm.getLabel());
        values.put("time", alarm.getTime());
        values.put("repeat_days", alarm.getRepeatDays());
        values.put("enabled", alarm.isEnabled() ? 1 : 0);
        values.put("tone", alarm.getTone());
        values.put("day_label", alarm.getDayLabel());
        values.put("subtitle", alarm.getSubtitle());
        values.put("request_code", alarm.getRequestCode());
        values.put("station_name", alarm.getStationName());
        db.insert(ALARM, null, values);
    }

    /**
     * The stored alarm, or null when none; repeatDays is never null.
     */
    public AlarmData getAlarm() {
        Cursor cursor = db.query(ALARM, null, null, null, null, null, null, "1");
        try {
            if (!cursor.moveToFirst())
                return null;
            AlarmData alarm = new AlarmData();
            alarm.setAlarmKey(cursor.getString(cursor.getColumnIndexOrThrow("alarm_key")));
            alarm.setLabel(cursor.getString(cursor.getColumnIndexOrThrow("label")));
            alarm.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
            String repeatDays = cursor.getString(cursor.getColumnIndexOrThrow("repeat_days"));
            alarm.setRepeatDays(repeatDays == null ? "" : repeatDays);
            alarm.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) == 1);
            alarm.setTone(cursor.getString(cursor.getColumnIndexOrThrow("tone")));
            alarm.setDayLabel(cursor.getString(cursor.getColumnIndexOrThrow("day_label")));
            alarm.setSubtitle(cursor.getString(cursor.getColumnIndexOrThrow("subtitle")));
            alarm.setRequestCode(cursor.getInt(cursor.getColumnIndexOrThrow("request_code")));
            alarm.setStationName(cursor.getString(cursor.getColumnIndexOrThrow("station_name")));
            return alarm;
        } finally {
            cursor.close();
        }
    }

    public AlarmData loadAlarm() {
        return getAlarm();
    }

    public void deleteAlarm() {
        db.delete(ALARM, null, null);
    }

    // ---- rows ----

    private static ContentValues toValues(Station station) {
        ContentValues values = new ContentValues();
        values.put("st_id", station.getStationId());
        values.put("name", station.getName());
        values.put("image", station.getImageUrl());
        values.put("genre", station.getGenre());
        values.put("region", station.getRegion());
        values.put("st_link", station.getContentUrl());
        values.put("country_name", station.getCountry());
        return values;
    }

    private static List<Station> readStations(Cursor cursor) {
        List<Station> stations = new ArrayList<>();
        try {
            int lastUpdated = cursor.getColumnIndex("last_updated");
            while (cursor.moveToNext()) {
                Station station = new Station();
                station.setStationId(cursor.getString(cursor.getColumnIndexOrThrow("st_id")));
                station.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                station.setImage(cursor.getString(cursor.getColumnIndexOrThrow("image")));
                station.setGenre(cursor.getString(cursor.getColumnIndexOrThrow("genre")));
                station.setRegion(cursor.getString(cursor.getColumnIndexOrThrow("region")));
                station.setLink(cursor.getString(cursor.getColumnIndexOrThrow("st_link")));
                station.setCountry(cursor.getString(cursor.getColumnIndexOrThrow("country_name")));
                if (lastUpdated != -1)
                    station.setLastUpdated(cursor.getLong(lastUpdated));
                stations.add(station);
            }
        } finally {
            cursor.close();
        }
        return stations;
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + FAVORITES + " (" + STATION_COLUMNS + ")");
            db.execSQL("CREATE TABLE " + RECENTS + " (" + STATION_COLUMNS + ", last_updated INTEGER)");
            db.execSQL("CREATE TABLE " + SEARCHES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, query TEXT, time INTEGER)");
            db.execSQL("CREATE TABLE " + ALARM + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, alarm_key TEXT, label TEXT, time INTEGER, repeat_days TEXT, enabled INTEGER, tone TEXT, day_label TEXT, subtitle TEXT, request_code INTEGER, station_name TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
