/*
 * Supplies the media browser's items from the station database. load() reads the favourites and
 * recent stations on a new thread and stores the result under the parent id. It then hands the
 * items to its callback on the main thread. getChildren and needsLoad read what is stored, and
 * init() empties it. Access to the map is synchronized on this object.
 */
package browse;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.database.StationDatabase;
import app.model.Station;

/**
 * The media browser's children: the favourite stations, then the recent ones, as playable items
 * whose media id is the station id. They are read from the database in the background and kept
 * until the next init().
 */
public class ContentCache {

    private final Context context;

    /**
     * Keyed by parent id; every parent gets the same station list, because readStations ignores
     * the id.
     */
    private final Map<String, List<MediaBrowserCompat.MediaItem>> children = new HashMap<>();

    /**
     * Lets load() deliver its results on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ContentCache(Context context) {
        this.context = context;
    }

    /** Forgets what was read, so the next browse reads the database again. */
    public synchronized void init() {
        children.clear();
    }

    public synchronized List<MediaBrowserCompat.MediaItem> getChildren(String parentId) {
        List<MediaBrowserCompat.MediaItem> items = children.get(parentId);
        // Returns the stored list itself, or an empty one when nothing is loaded for that parent.
        return items != null ? items : new ArrayList<MediaBrowserCompat.MediaItem>();
    }

    public synchronized boolean needsLoad(String parentId) {
        // Becomes true again after init(), so each browse after a reset reads the database anew.
        return !children.containsKey(parentId);
    }

    public void load(final String parentId, final LoadCallback callback) {
        // Each call starts its own thread. Two loads at once both read the database, and the last
        // one to finish is what stays stored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<MediaBrowserCompat.MediaItem> items = readStations();
                // Locks the same monitor as the synchronized methods, so readers never see the map
                // mid-update.
                synchronized (ContentCache.this) {
                    children.put(parentId, items);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(items);
                    }
                });
            }
        }).start();
    }

    private List<MediaBrowserCompat.MediaItem> readStations() {
        // Insertion order is kept: favourites [A, B] with recent [B, C] yield A, B, C.
        Map<String, Station> stations = new LinkedHashMap<>();
        StationDatabase database = new StationDatabase(context);
        database.open();
        try {
            for (Station station : database.getFavorites()) {
                stations.put(station.getStationId(), station);
            }
            for (Station station : database.getRecent()) {
                if (!stations.containsKey(station.getStationId())) {
                    stations.put(station.getStationId(), station);
                }
            }
        } finally {
            // The database is closed even when a query throws.
            database.close();
        }
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        for (Station station : stations.values()) {
            // Stations without an id are dropped, because the id becomes the item's media id.
            if (TextUtils.isEmpty(station.getStationId())) {
                continue;
            }
            MediaDescriptionCompat.Builder description = new MediaDescriptionCompat.Builder()
                    .setMediaId(station.getStationId())
                    .setTitle(station.getName())
                    .setSubtitle(station.getSubtitle());
            // The icon is set only for a non-empty image URL; otherwise the item has none.
            if (!TextUtils.isEmpty(station.getImageUrl())) {
                description.setIconUri(Uri.parse(station.getImageUrl()));
            }
            items.add(new MediaBrowserCompat.MediaItem(description.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        return items;
    }

    public interface LoadCallback {
        void onLoaded(List<MediaBrowserCompat.MediaItem> mediaItems);
    }
}
