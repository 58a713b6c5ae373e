/*
 * Checks two adapter behaviours on three sample stations, two of them with genre Rock: the filter
 * ignores letter case, and a tap on a row whose position is pending after the list is replaced
 * reaches no listener.
 */
package adapters;

import static org.junit.Assert.assertNull;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.model.Station;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SearchStationAdapterTest {

    private static Station station(String name, String genre) {
        Station s = new Station();
        s.setName(name);
        s.setGenre(genre);
        return s;
    }

    private static List<Station> stations() {
        List<Station> stations = new ArrayList<>();
        stations.add(station("Sunset Rock 101", "Rock"));
        stations.add(station("Hudson Jazz Club", "Jazz"));
        stations.add(station("Mersey Beat", "Rock"));
        return stations;
    }

    @Test
    public void filterMatchesAQueryWithCapitals() {
        SearchStationAdapter adapter = new SearchStationAdapter(stations());

        // Filtering finishes asynchronously, so the count is polled until it settles. "ROCK"
        // leaves two rows, Sunset Rock 101 and Mersey Beat.
        adapter.getFilter().filter("ROCK");
        TestServer.await(() -> adapter.getItemCount() == 2);

        // An empty query brings back all three stations.
        adapter.getFilter().filter("");
        TestServer.await(() -> adapter.getItemCount() == 3);
    }

    @Test
    public void aTapOnARowWhosePositionIsPendingIsDropped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        SearchStationAdapter adapter = new SearchStationAdapter(stations());
        // A one-slot array lets the lambda record the tapped item, since a captured local must be
        // effectively final.
        Object[] tapped = new Object[1];
        adapter.setItemClickListener((view, position, item) -> tapped[0] = item);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // The first row must be laid out before its holder can be taken and clicked.
        TestServer.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);

        // the list is replaced and the row is tapped before the next layout
        adapter.replaceItems(stations());
        row.itemView.performClick();

        // The listener must not have run, because after replaceItems the holder's position has not
        // yet been settled by a layout pass.
        assertNull(tapped[0]);
    }
}
