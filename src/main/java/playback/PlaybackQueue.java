/*
 * A lazily created, process-wide singleton. A play stores the station list and the current index
 * here, and later readers get both back unchanged.
 */
package playback;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of stations a play started from and the index of the one playing; the player screen
 * reads it to play the next and previous station.
 */
public class PlaybackQueue {

    private static PlaybackQueue instance;

    private List<?> stations = new ArrayList<>();

    private int currentIndex;

    /**
     * synchronized so that two first callers cannot each create an instance.
     */
    public static synchronized PlaybackQueue getInstance() {
        if (instance == null) {
            instance = new PlaybackQueue();
        }
        return instance;
    }

    /**
     * A null list becomes an empty one, so getStations never returns null. A non-null list is
     * stored as the same reference, so a caller that keeps changing its list should pass a copy,
     * as TopFragment does.
     */
    public void setStations(List<?> stations) {
        this.stations = stations != null ? stations : new ArrayList<>();
    }

    public void setQueue(List<?> stations) {
        setStations(stations);
    }

    /**
     * Every index setter ends here; the value is stored without checking it against the list size.
     */
    public void setPosition(int index) {
        this.currentIndex = index;
    }

    public void setCurrentPosition(int index) {
        setPosition(index);
    }

    public void setCurrentIndex(int index) {
        setPosition(index);
    }

    public void setIndex(int index) {
        setPosition(index);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public List<?> getStations() {
        return stations;
    }
}
