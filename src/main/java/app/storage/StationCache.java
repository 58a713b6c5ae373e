/*
 * Keeps, in memory only, the station list last handed over by a screen and a list of countries.
 * Both are lost when the process ends. The station list is one final list that is cleared,
 * appended to or sorted in place. The country list is replaced as a whole, and readers get copies
 * of it.
 */
package app.storage;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.model.Station;

/**
 * In-memory holder, one per app (AppApplication.getStationRepository): the station list last
 * loaded by a list screen and the country list.
 */
public class StationCache {

    /**
     * Final and mutated in place, so every method works on this one list.
     */
    private final List<Station> stations = new ArrayList<>();
    /**
     * Elements are untyped, so any object kind can be stored as a country.
     */
    private List<Object> countries = new ArrayList<>();

    public StationCache() {
    }

    public static StationCache getInstance() {
        // Goes through the application object, so it works only once AppApplication exists.
        return AppApplication.getInstance().getStationRepository();
    }

    public void setStations(List<? extends Station> list) {
        // Clearing first makes this a replacement: setting [A] and then [B] leaves only [B].
        stations.clear();
        stations.addAll(list);
    }

    public void replaceStations(List<? extends Station> list) {
        setStations(list);
    }

    public void save(List<? extends Station> list) {
        setStations(list);
    }

    public void addStations(List<? extends Station> list) {
        // Appends without removing duplicates: adding [A] twice leaves [A, A].
        stations.addAll(list);
    }

    public void saveStations(List<? extends Station> list) {
        addStations(list);
    }

    /**
     * Orders the held stations by name, ignoring case; unnamed stations go last.
     */
    public void sortByName() {
        Collections.sort(stations, new Comparator<Station>() {
            @Override
            public int compare(Station a, Station b) {
                // For example, names "beta", null and "Alpha" sort to "Alpha", "beta", then the
                // unnamed one.
                if (a.getName() == null)
                    return b.getName() == null ? 0 : 1;
                if (b.getName() == null)
                    return -1;
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
    }

    public boolean hasCountries() {
        return !countries.isEmpty();
    }

    @SuppressWarnings("rawtypes")
    public List getCountries() {
        // A copy, so changes made by a caller don't reach the stored list.
        return new ArrayList<Object>(countries);
    }

    public void saveCountries(List<?> list) {
        // Copies the given list, so later changes to the caller's list are not seen here.
        countries = new ArrayList<Object>(list);
    }
}
