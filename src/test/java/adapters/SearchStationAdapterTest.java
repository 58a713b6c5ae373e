package adapters;

import org.junit.Test;
import org.junit.runner.RunWith;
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

    @Test
    public void filterMatchesAQueryWithCapitals() {
        List<Station> stations = new ArrayList<>();
        stations.add(station("Sunset Rock 101", "Rock"));
        stations.add(station("Hudson Jazz Club", "Jazz"));
        stations.add(station("Mersey Beat", "Rock"));
        SearchStationAdapter adapter = new SearchStationAdapter(stations);

        adapter.getFilter().filter("ROCK");
        TestServer.await(() -> adapter.getItemCount() == 2);

        adapter.getFilter().filter("");
        TestServer.await(() -> adapter.getItemCount() == 3);
    }
}
