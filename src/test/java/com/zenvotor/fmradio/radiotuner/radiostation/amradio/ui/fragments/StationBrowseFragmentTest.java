/*
 * Robolectric tests of StationBrowseFragment inside MainActivity, running against the local radio
 * API server. setUp starts the server and installs TestPlayer. Tests that need stored stations
 * fill StationDatabase before launch() builds MainActivity and waits for the first page of
 * recommendations. Rows and tiles are then read or clicked through view holders, and the tests
 * check started intents, AppApplication's current station and favourites, and list visibility. The
 * offline test compares window rectangles to prove the retry panel overlaps no category tile.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.CountryActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.GenreActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.LanguageActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.MainActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.NetworkActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.PlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.database.StationDatabase;
import app.model.Station;
import radioapi.RadioApiServer;
import testsupport.TestPlayer;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class StationBrowseFragmentTest {

    private AppApplication app;
    private RadioApiServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = (AppApplication) RuntimeEnvironment.getApplication();
        // This must run before any activity is built: it writes the server URL to the api_base_url
        // preference and clears the server's request records.
        server = TestServer.start(app);
        TestPlayer.install();
    }

    /** A station of the stand-in server (data/radioapi/stations.json). */
    private Station station(String id, String name) {
        Station s = new Station();
        s.setStationId(id);
        s.setName(name);
        s.setLink(server.baseUrl() + "stream/" + id);
        s.setImage(server.baseUrl() + "image/" + id + ".png");
        s.setGenre("Talk");
        s.setCountry("India");
        return s;
    }

    /**
     * Returns the view from the first attached StationBrowseFragment. It throws AssertionError
     * when no such fragment exists, and returns null when the id is absent from its layout.
     */
    private View browse(int id) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof StationBrowseFragment) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no StationBrowseFragment");
    }

    private RecyclerView list(int id) {
        return (RecyclerView) browse(id);
    }

    /**
     * findViewHolderForAdapterPosition is null for a row that has not been laid out, which would
     * throw here. Callers therefore wait for layout first.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The US page of browse_recommended_list.php: the first 10 of the server's 14 US stations.
        TestServer.await(() -> list(R.id.recyclerview_recommended).getAdapter().getItemCount() == 10
                && list(R.id.recyclerview_recommended).findViewHolderForAdapterPosition(0) != null);
    }

    @Test
    public void showsRecommendedRecentsAndFavourites() {
        // The database is filled and closed before launch, so the fragment finds these rows when
        // it builds its lists.
        StationDatabase db = new StationDatabase(app);
        db.open();
        db.addRecent(station("121", "Bengaluru Tech Talk"));
        db.addFavorite(station("118", "Dilli Sur"));
        db.addFavorite(station("116", "Pune Marathi Vani"));
        db.close();

        launch();

        assertEquals("Golden Gate Hits", text(list(R.id.recyclerview_recommended), 0, R.id.id_station_name_tv));
        RecyclerView recents = list(R.id.recyclerview_recently_played);
        assertEquals(View.VISIBLE, recents.getVisibility());
        assertEquals(1, recents.getAdapter().getItemCount());
        assertEquals("Bengaluru Tech Talk", text(recents, 0, R.id.id_station_name_tv));
        RecyclerView favourites = list(R.id.recyclerview_fav_stations);
        assertEquals(2, favourites.getAdapter().getItemCount());
        // Favourites are expected in the order they were added.
        assertEquals("Dilli Sur", text(favourites, 0, R.id.txt_name));
        assertEquals("Pune Marathi Vani", text(favourites, 1, R.id.txt_name));
    }

    @Test
    public void categoryTilesOpenTheirScreens() {
        launch();
        RecyclerView tiles = list(R.id.recyclerview_find_radio_stations);
        // Array order matches tile positions 0 to 3. Each click's intent is taken off the queue,
        // so the next iteration reads only the next tile's intent.
        Class<?>[] screens = {CountryActivity.class, GenreActivity.class, LanguageActivity.class, NetworkActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tiles.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void recentRowTapPlaysThatStationOnce() {
        Station recent = station("121", "Bengaluru Tech Talk");
        StationDatabase db = new StationDatabase(app);
        db.open();
        db.addRecent(recent);
        db.close();
        // Registers the recent station's URL as a playable stream. Otherwise its MediaPlayer fails
        // and isStationPlaying never becomes true.
        TestPlayer.addStreams(recent.getUrl());

        launch();
        TestServer.await(activity::isReady);
        // Clears intents started during launch, so the assertions below see only what the row tap
        // started.
        shadowOf(activity).clearNextStartedActivities();
        list(R.id.recyclerview_recently_played).findViewHolderForAdapterPosition(0).itemView.performClick();

        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A null second entry proves the tap started exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        TestServer.await(activity::isStationPlaying);
        assertEquals("Bengaluru Tech Talk", app.getCurrentStation().getName());
    }

    @Test
    public void favouriteRowTapPlaysIt() {
        Station favourite = station("118", "Dilli Sur");
        StationDatabase db = new StationDatabase(app);
        db.open();
        db.addFavorite(favourite);
        db.close();
        TestPlayer.addStreams(favourite.getUrl());

        launch();
        TestServer.await(activity::isReady);
        list(R.id.recyclerview_fav_stations).findViewHolderForAdapterPosition(0).itemView.performClick();

        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TestServer.await(activity::isStationPlaying);
        assertEquals("Dilli Sur", app.getCurrentStation().getName());
        // Playing from the favourites row must leave the station a favourite.
        assertTrue(app.isStationFavorite(favourite));
    }

    @Test
    public void favouriteAddedToAnEmptyListIsShown() {
        launch();
        RecyclerView favourites = list(R.id.recyclerview_fav_stations);
        // With no favourites the list starts GONE. Adding one through the application object must
        // show it without a relaunch.
        assertEquals(View.GONE, favourites.getVisibility());

        app.addToFavorites(station("118", "Dilli Sur"));
        // The adapter may still be null right after launch with an empty list, hence the null
        // check before counting.
        TestServer.await(() -> favourites.getAdapter() != null && favourites.getAdapter().getItemCount() == 1
                && favourites.findViewHolderForAdapterPosition(0) != null);

        assertEquals(View.VISIBLE, favourites.getVisibility());
        assertEquals("Dilli Sur", text(favourites, 0, R.id.txt_name));
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void offlineRetryPanelCoversNoTile() {
        // A null active network makes the device look offline, so the fragment shows its retry
        // panel instead of loading.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = browse(R.id.refresh_layout_text_message);
        assertEquals(View.VISIBLE, panel.getVisibility());

        RecyclerView tiles = list(R.id.recyclerview_find_radio_stations);
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
            // Rect.intersects is true only for a shared area, so a tile whose edge touches the
            // panel's edge still passes.
            assertFalse(Rect.intersects(onScreen(panel), onScreen(tiles.findViewHolderForAdapterPosition(i).itemView)));
        }
    }

    /**
     * Combines the window position with the view's size. A 360×100 view at (0, 200) gives Rect(0,
     * 200, 360, 300).
     */
    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
