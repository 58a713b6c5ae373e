/*
 * Checks that adding a station to favourites logs exactly one event named FvtRadioStation. The
 * event carries the station link as the item id and the event name again as the item name.
 */
package app.network;

import static org.junit.Assert.assertEquals;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.LoggedEvents;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.model.Station;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    @Test
    public void newFavouriteIsLoggedWithItsUrl() {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        // The logged list is static, so events from earlier tests in the same process are cleared
        // first.
        LoggedEvents.clear();
        Station station = new Station();
        station.setName("One");
        station.setLink("https://s/1");
        app.addToFavorites(station);

        assertEquals(List.of("FvtRadioStation"), LoggedEvents.names());
        assertEquals("https://s/1", LoggedEvents.lastParams().getString(FirebaseAnalytics.Param.ITEM_ID));
        assertEquals("FvtRadioStation", LoggedEvents.lastParams().getString(FirebaseAnalytics.Param.ITEM_NAME));
    }
}
