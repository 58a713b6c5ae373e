/*
 * Robolectric tests for the favourites tab in MainActivity. showFavourites writes the given
 * stations to StationDatabase, starts MainActivity, selects the favourites item and returns the
 * fragment's list once it shows one row per stored station. The tests cover tapping a row to play
 * it, removing a station with the heart, and a favourite added while the tab is open.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.MainActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.PlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.StationDatabase;
import app.model.Station;
import playback.PlaybackQueue;
import radioapi.RadioApiServer;
import testsupport.TestPlayer;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {

    private AppApplication app;
    private RadioApiServer server;
    /**
     * Set by showFavourites, so the tests can use the activity after the list is returned.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        app = (AppApplication) RuntimeEnvironment.getApplication();
        server = TestServer.start(app);
        TestPlayer.install();
    }

    private Station station(String id, String name) {
        Station s = new Station();
        s.setStationId(id);
        s.setName(name);
        // The stream and image URLs both point at the test server.
        s.setLink(server.baseUrl() + "stream/" + id);
        s.setImage(server.baseUrl() + "image/" + id + ".png");
        s.setGenre("Pop");
        s.setCountry("Germany");
        return s;
    }

    /** Stores the favourites, starts the app and opens the favourites tab. */
    private RecyclerView showFavourites(Station... favourites) {
        StationDatabase db = new StationDatabase(app);
        db.open();
        for (Station s : favourites) {
            db.addFavorite(s);
        }
        db.close();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.id_bottom_navigation_view)).setSelectedItemId(R.id.menu_favorites);
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FavoritesFragment) {
                RecyclerView list = f.getView().findViewById(R.id.favorite_recycler_view);
                // Waits until the number of rows matches the stored stations; with no favourites
                // the condition is 0 == 0, which holds at once.
                TestServer.await(() -> list.getChildCount() == favourites.length);
                return list;
            }
        }
        // Reached only when no FavoritesFragment is attached after the tab is selected.
        throw new AssertionError("no FavoritesFragment");
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.txt_name)).getText().toString();
    }

    @Test
    public void rowTapPlaysTheStation() {
        Station second = station("130", "Hafen Rock");
        // Only the tapped station is played, so only its stream is registered.
        TestPlayer.addStreams(second.getUrl());
        RecyclerView list = showFavourites(station("128", "Spree Welle"), second);
        // Waits for the player before tapping, so the tap can start playback.
        TestServer.await(activity::isPlayerReady);

        row(list, 1).performClick();

        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The queue index equals the position of the tapped row.
        assertEquals(1, PlaybackQueue.getInstance().getCurrentIndex());
        TestServer.await(activity::isStationPlaying);
        assertEquals("Hafen Rock", app.getCurrentStation().getName());
    }

    @Test
    public void heartRemovesTheStation() {
        RecyclerView list = showFavourites(station("128", "Spree Welle"), station("130", "Hafen Rock"));

        // The heart on the first row removes "Spree Welle" and leaves "Hafen Rock" at the top.
        row(list, 0).findViewById(R.id.img_heart).performClick();

        TestServer.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Hafen Rock", name(list, 0));
        // Checked with a newly built Station that has the same id and name.
        assertFalse(app.isStationFavorite(station("128", "Spree Welle")));
    }

    @Test
    public void addedFavouriteAppearsInTheEmptyList() {
        RecyclerView list = showFavourites();
        View empty = activity.findViewById(R.id.favorite_default_ll);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // The station is added through the app while the tab is already open; the list must update
        // without reopening the tab.
        app.addToFavorites(station("132", "Seine Pop"));

        TestServer.await(() -> list.getChildCount() == 1);
        // The empty-state panel hides as soon as a row appears.
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("Seine Pop", name(list, 0));
    }
}
