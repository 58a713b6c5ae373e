/*
 * Drives the genre screens under Robolectric against a local API server: the genre grid opening a
 * station list, filtering and tapping a station row to play it, asking again for a failed page,
 * toggling a favourite, and refreshing after paging. setUp starts a server for every test. Tests
 * that check playback install the test player before the activity is built. List contents load
 * asynchronously, so every check on them first waits on TestServer.await for an exact item count.
 * refreshShowsPageOne is shared with LanguageNetworkScreensTest, which calls it with its own
 * controller after paging.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments;

import static com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.CountryScreensTest.click;
import static com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.CountryScreensTest.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.GenreActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.GenreStationsActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.PlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.model.Station;
import models.Genre;
import playback.PlaybackQueue;
import radioapi.RadioApiServer;
import testsupport.TestPlayer;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class GenreScreensTest {

    /**
     * Set in setUp before each test; the tests build stream URLs from the server's base URL.
     */
    private AppApplication app;
    private RadioApiServer server;

    @Before
    public void setUp() {
        app = (AppApplication) RuntimeEnvironment.getApplication();
        server = TestServer.start(app);
    }

    /**
     * Opens the Pop genre's station list and returns only once the first page, 10 rows, is in the
     * adapter; the test player is installed before the activity is built.
     */
    private Activity popStations() {
        TestPlayer.install();
        Genre pop = new Genre();
        pop.setGenreName("Pop");
        // The genre travels under the station_model extra, the same key genreOpensItsStations
        // finds on the intent the genre grid starts.
        Intent intent = new Intent(app, GenreStationsActivity.class).putExtra("station_model", pop);
        Activity activity = Robolectric.buildActivity(GenreStationsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.stations_recycler_view);
        // 10 is the size of the first page; tests that page further expect 12 once the second page
        // adds its 2 rows.
        TestServer.await(() -> list.getAdapter().getItemCount() == 10);
        return activity;
    }

    @Test
    public void genreOpensItsStations() {
        // The grid is filled from the server, so its 6 genres are awaited before the title check
        // and the tap.
        Activity genres = Robolectric.buildActivity(GenreActivity.class).setup().get();
        RecyclerView grid = genres.findViewById(R.id.genre_recycler_view);
        TestServer.await(() -> grid.getAdapter().getItemCount() == 6);
        assertEquals("Genres", ((AppCompatActivity) genres).getSupportActionBar().getTitle().toString());
        click(grid, 0, 0);
        // The tap is checked through the next started intent, without building the stations
        // activity.
        Intent intent = shadowOf(genres).getNextStartedActivity();
        assertEquals(GenreStationsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Pop", ((Genre) intent.getSerializableExtra("station_model")).getName());
    }

    @Test
    public void rowTapPlaysTheStationShownWhileFiltered() {
        Activity activity = popStations();
        // Stream 106 is registered with the test player before the tap, so playing the tapped
        // station can reach STATE_PLAYING.
        TestPlayer.addStreams(server.baseUrl() + "stream/106");
        RecyclerView list = activity.findViewById(R.id.stations_recycler_view);
        ((EditText) activity.findViewById(R.id.country_stations_edit_text)).setText("empire");
        // Typing empire narrows the 10 rows to 1; row 0 must then be the filtered station, not row
        // 0 of the full list.
        TestServer.await(() -> list.getAdapter().getItemCount() == 1);
        click(list, 0, 0);

        // Both the app's current station and the queue entry at the queue's current index must be
        // the station the filtered row showed.
        assertEquals("Empire Pop Radio", app.getCurrentStation().getName());
        PlaybackQueue queue = PlaybackQueue.getInstance();
        assertEquals("Empire Pop Radio", ((Station) queue.getStations().get(queue.getCurrentIndex())).getName());
        assertEquals(PlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
        // Playback starts asynchronously, so the state is polled before the media id, 106, is read
        // from the metadata.
        TestServer.await(() -> controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
        assertEquals("106", controller.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
    }

    @Test
    public void failedPageIsAskedForAgain() {
        Activity activity = popStations();
        RecyclerView list = activity.findViewById(R.id.stations_recycler_view);
        // The load-more footer; it goes to GONE when a page request ends, which is how the test
        // sees the failed request finish.
        View loadMore = activity.findViewById(R.id.id_load_more_lyt);
        // A server started and stopped at once yields a base URL where nothing answers, so the
        // next page request fails.
        RadioApiServer down = RadioApiServer.start(0);
        down.stop();
        // commit writes the preference synchronously, so the page request set off by the next
        // scroll already reads the dead URL.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_base_url", down.baseUrl()).commit();
        layout();
        // The long scroll reaches the last rows and the one-pixel smooth scroll follows, as a
        // fling would; the test expects this to ask for page 2.
        list.scrollBy(0, 100000);
        list.smoothScrollBy(0, 1);
        TestServer.await(() -> loadMore.getVisibility() == View.GONE);

        // After another server is started, one more small scroll must ask for page 2 again: the
        // first 10 rows plus its 2 give 12.
        TestServer.start(app);
        list.smoothScrollBy(0, 1);
        TestServer.await(() -> list.getAdapter().getItemCount() == 12);
    }

    @Test
    public void heartTogglesTheFavourite() {
        Activity activity = popStations();
        RecyclerView list = activity.findViewById(R.id.stations_recycler_view);
        // Only the stream link is set on this probe; the favourite checks rely on the row at
        // position 1, stream 105, being found from it.
        Station second = new Station();
        second.setLink(server.baseUrl() + "stream/105");
        click(list, 1, R.id.img_heart);
        assertTrue(app.isStationFavorite(second));
        // A heart tap must not make the station current.
        assertNull(app.getCurrentStation());
        // A second tap on the same heart removes the favourite again.
        click(list, 1, R.id.img_heart);
        assertFalse(app.isStationFavorite(second));
    }

    @Test
    public void refreshAfterPagingShowsTheFirstPageAgain() {
        TestPlayer.install();
        Genre pop = new Genre();
        pop.setGenreName("Pop");
        Intent intent = new Intent(app, GenreStationsActivity.class).putExtra("station_model", pop);
        // The controller is kept, not only the activity, because refreshShowsPageOne needs it to
        // recreate the activity.
        ActivityController<GenreStationsActivity> controller = Robolectric.buildActivity(GenreStationsActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.stations_recycler_view);
        TestServer.await(() -> list.getAdapter().getItemCount() == 10);
        layout();
        list.scrollBy(0, 100000);
        list.smoothScrollBy(0, 1);
        // Page 2 adds 2 rows to the first 10.
        TestServer.await(() -> list.getAdapter().getItemCount() == 12);
        refreshShowsPageOne(controller);
    }

    /** Turned while offline, the screen offers a refresh; tapped once online, it lists page 1. */
    static void refreshShowsPageOne(ActivityController<?> controller) {
        // Going offline is done by clearing the active network info on the connectivity shadow;
        // the current info is saved so it can be put back.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Recreated with no network, the screen must show the refresh message instead of the rows
        // it had before.
        Activity turned = controller.recreate().get();
        View refresh = turned.findViewById(R.id.refresh_layout_text_message);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, the tap reloads; the loader going to GONE marks the end of the
        // load, and exactly the first page's 10 rows must be listed, not the paged count from
        // before.
        refresh.performClick();
        View loader = turned.findViewById(R.id.loader_search_layout);
        TestServer.await(() -> loader.getVisibility() == View.GONE);
        assertEquals(10, ((RecyclerView) turned.findViewById(R.id.stations_recycler_view)).getAdapter().getItemCount());
    }
}
