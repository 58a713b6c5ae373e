/*
 * Tests the language and network grids and their station lists against the local API server. The
 * tests cover opening a list from a grid row, paging, asking again for a failed page, playing and
 * favouriting a filtered row, case-blind filters, one request per page, and refresh after paging.
 * setUp starts the server and installs the test player for every test. row lays the RecyclerView
 * out at a fixed size so that a row view exists for a position, name reads its title, and
 * scrollToEnd builds on row. row and name are shared with SearchFragmentTest. The request bodies
 * the server records are read back to check which form fields were sent and how many requests were
 * made.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.LanguageActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.LanguageStationsActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.NetworkActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.NetworkStationsActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.PlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.Serializable;

import app.model.Station;
import models.Country;
import models.Language;
import playback.PlaybackQueue;
import radioapi.RadioApiServer;
import testsupport.TestPlayer;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class LanguageNetworkScreensTest {
    /**
     * Fresh for each test from setUp; its recorded bodies are indexed in request order.
     */
    private RadioApiServer server;

    @Before
    public void setUp() {
        server = TestServer.start(RuntimeEnvironment.getApplication());
        TestPlayer.install();
    }

    /** The row at position, after a layout pass of the list. */
    static View row(RecyclerView list, int position) {
        // Measuring and laying out at an exact 1080x1920 makes the list bind holders for the rows
        // that fit; without it findViewHolderForAdapterPosition returns null and the next line
        // throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Only positions laid out on screen have a holder, so callers pass positions near the top
        // or scroll to them first, as scrollToEnd does.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String name(View row) {
        // Reads txt_name, the title view that the grid rows and station rows both carry in these
        // tests.
        return ((TextView) row.findViewById(R.id.txt_name)).getText().toString();
    }

    /** Taps the grid row showing text and returns the activity it starts. */
    private static Intent open(android.app.Activity grid, RecyclerView list, int position, String text) {
        View row = row(list, position);
        // The name check makes sure the tap lands on the expected row before its intent is
        // returned.
        assertEquals(text, name(row));
        row.performClick();
        // This is null if the tap started no activity.
        return shadowOf(grid).getNextStartedActivity();
    }

    @Test
    public void languagesLoadAndALanguageOpensItsStations() {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.language_recycler_view);
        // 6 languages are expected from the server, with Hindi at position 1.
        TestServer.await(() -> grid.getAdapter().getItemCount() == 6);

        Intent next = open(activity, grid, 1, "Hindi");
        assertEquals(LanguageStationsActivity.class.getName(), next.getComponent().getClassName());
        LanguageStationsActivity stations = Robolectric.buildActivity(LanguageStationsActivity.class, next).setup().get();
        RecyclerView list = stations.findViewById(R.id.stations_recycler_view);
        TestServer.await(() -> list.getAdapter().getItemCount() == 4);
        // The first recorded request to the language stations endpoint must carry the tapped name
        // in its lang_name field.
        assertEquals("Hindi", server.bodiesOf("/lang_stations_data.php").get(0).get("lang_name"));
        assertEquals("Mumbai Beats", name(row(list, 0)));
        // The toolbar title must also be the language name.
        assertEquals("Hindi", ((Toolbar) stations.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void networksLoadAndANetworkOpensItsStationsWithASecondPageOnScroll() {
        NetworkActivity activity = Robolectric.buildActivity(NetworkActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.network_recycler_view);
        // 5 networks are expected, with Metro Radio Network at position 0.
        TestServer.await(() -> grid.getAdapter().getItemCount() == 5);

        Intent next = open(activity, grid, 0, "Metro Radio Network");
        assertEquals(NetworkStationsActivity.class.getName(), next.getComponent().getClassName());
        NetworkStationsActivity stations = Robolectric.buildActivity(NetworkStationsActivity.class, next).setup().get();
        RecyclerView list = stations.findViewById(R.id.stations_recycler_view);
        TestServer.await(() -> list.getAdapter().getItemCount() == 10);
        // The first recorded request to the network stations endpoint must carry the tapped name
        // in network_name.
        assertEquals("Metro Radio Network", server.bodiesOf("/network_stations_data.php").get(0).get("network_name"));

        scrollToEnd(list);
        // The second page brings 3 more rows, 10 + 3 = 13, and the second recorded request must
        // ask for page 2 in the field named curentpage.
        TestServer.await(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("2", server.bodiesOf("/network_stations_data.php").get(1).get("curentpage"));
    }

    @Test
    public void aFailedPageIsAskedForAgain() {
        NetworkStationsActivity stations = openNetworkStations();
        RecyclerView list = stations.findViewById(R.id.stations_recycler_view);
        TestServer.await(() -> list.getAdapter().getItemCount() == 10);

        // A server started and stopped at once gives a base URL that answers nothing, so the page
        // 2 request fails.
        RadioApiServer down = RadioApiServer.start(0);
        down.stop();
        setBaseUrl(down.baseUrl());
        scrollToEnd(list);
        View loadMore = stations.findViewById(R.id.id_load_more_lyt);
        // The load-more footer goes to GONE when that request ends, even though it failed.
        TestServer.await(() -> loadMore.getVisibility() == View.GONE);

        // Pointed back at the live server, the same scroll must ask for page 2 again and add its 3
        // rows.
        setBaseUrl(server.baseUrl());
        scrollToEnd(list);
        TestServer.await(() -> list.getAdapter().getItemCount() == 13);
    }

    @Test
    public void aTappedRowPlaysTheStationShown() {
        // Stream 120 is registered with the test player so the tapped row, Raag Darbar, can reach
        // STATE_PLAYING.
        TestPlayer.addStreams(server.baseUrl() + "stream/120");
        Language hindi = new Language();
        hindi.setLangName("Hindi");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LanguageStationsActivity.class)
                .putExtra("station_model", hindi);
        LanguageStationsActivity activity = Robolectric.buildActivity(LanguageStationsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.stations_recycler_view);
        // Waits for both the 4 rows and isPlayerReady before filtering, so the later row tap can
        // start playback.
        TestServer.await(() -> list.getAdapter().getItemCount() == 4 && activity.isPlayerReady());

        // Filtered, the row shown second is the third station of the list.
        ((EditText) activity.findViewById(R.id.country_stations_edit_text)).setText("CLASSICAL");
        // CLASSICAL in capitals leaves 2 of the 4 rows.
        TestServer.await(() -> list.getAdapter().getItemCount() == 2);
        View row = row(list, 1);
        assertEquals("Raag Darbar", name(row));

        // The heart inside the row is tapped, not the row itself; this must mark the favourite and
        // start no activity.
        row.findViewById(R.id.img_heart).performClick();
        Station shown = new Station();
        // The probe carries only the stream link of stream 120, set through setStreamLink.
        shown.setStreamLink(server.baseUrl() + "stream/120");
        assertTrue(AppApplication.getInstance().isStationFavorite(shown));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The row is looked up again after the heart tap instead of reusing the earlier view.
        row(list, 1).performClick();
        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Raag Darbar", AppApplication.getInstance().getCurrentStation().getName());
        // The queue index is 2, the station's place in the unfiltered list of 4, not 1, its place
        // on screen.
        assertEquals(2, PlaybackQueue.getInstance().getCurrentIndex());
        TestServer.await(() -> MediaControllerCompat.getMediaController(activity).getPlaybackState().getState()
                == PlaybackStateCompat.STATE_PLAYING);
    }

    @Test
    public void filtersIgnoreLetterCase() {
        NetworkActivity networks = Robolectric.buildActivity(NetworkActivity.class).setup().get();
        RecyclerView networkGrid = networks.findViewById(R.id.network_recycler_view);
        TestServer.await(() -> networkGrid.getAdapter().getItemCount() == 5);
        ((EditText) networks.findViewById(R.id.genre_edit_text)).setText("RADIO");
        // Of the 5 networks, 2 contain RADIO in any letter case, and Sur Sangam Radio is the
        // second one shown.
        TestServer.await(() -> networkGrid.getAdapter().getItemCount() == 2);
        assertEquals("Sur Sangam Radio", name(row(networkGrid, 1)));

        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        RecyclerView languageGrid = languages.findViewById(R.id.language_recycler_view);
        TestServer.await(() -> languageGrid.getAdapter().getItemCount() == 6);
        ((EditText) languages.findViewById(R.id.language_edit_text)).setText("mARA");
        // mARA in mixed case must still match Marathi, the only match among the 6 languages.
        TestServer.await(() -> languageGrid.getAdapter().getItemCount() == 1);
        assertEquals("Marathi", name(row(languageGrid, 0)));
    }

    /**
     * Opens the Metro Radio Network's stations directly; the network model is a Country with its
     * network name set, sent under station_model.
     */
    private NetworkStationsActivity openNetworkStations() {
        Country network = new Country();
        network.setNetworkName("Metro Radio Network");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetworkStationsActivity.class)
                .putExtra("station_model", network);
        return Robolectric.buildActivity(NetworkStationsActivity.class, intent).setup().get();
    }

    /** Shows the list's last row and starts a scroll, as a fling to the bottom does. */
    static void scrollToEnd(RecyclerView list) {
        // Scrolls so that the last row can show; row then lays the list out so this position gets
        // a holder, and it throws if it gets none.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        row(list, list.getAdapter().getItemCount() - 1);
        // The paging tests rely on this small smooth scroll after the jump to start the next page
        // request.
        list.smoothScrollBy(0, 50);
    }

    private static void setBaseUrl(String url) {
        // commit writes at once, so a request started right after already reads the new base URL.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("api_base_url", url).commit();
    }

    @Test
    public void aPageIsAskedForOnceWhileItLoads() {
        Language english = new Language();
        english.setLangName("English");
        // English has two full pages, 10 + 10 = 20 rows, while the Metro network has 10 + 3 = 13.
        askOncePerPage(LanguageStationsActivity.class, english, "/lang_stations_data.php", 20);
        Country metro = new Country();
        metro.setNetworkName("Metro Radio Network");
        askOncePerPage(NetworkStationsActivity.class, metro, "/network_stations_data.php", 13);
    }

    /** A fling to the bottom, stopped while page 2 loads, asks for page 2 only. */
    private void askOncePerPage(Class<? extends Activity> type, Serializable model, String path, int total) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("station_model", model);
        // Any station list type that reads its model from station_model can be built here.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.stations_recycler_view);
        TestServer.await(() -> list.getAdapter().getItemCount() == 10);
        scrollToEnd(list);
        // Stopping the scroll at once must neither cancel page 2 nor ask for it twice.
        list.stopScroll();
        TestServer.await(() -> list.getAdapter().getItemCount() == total);
        // There must be exactly 2 recorded requests, page 1 on open and page 2 once; a repeated
        // page 2 request would make it 3.
        assertEquals(2, server.bodiesOf(path).size());
    }

    @Test
    public void refreshAfterPagingShowsTheFirstPageAgain() {
        Country network = new Country();
        network.setNetworkName("Metro Radio Network");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetworkStationsActivity.class)
                .putExtra("station_model", network);
        ActivityController<NetworkStationsActivity> controller = Robolectric.buildActivity(NetworkStationsActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.stations_recycler_view);
        TestServer.await(() -> list.getAdapter().getItemCount() == 10);
        scrollToEnd(list);
        TestServer.await(() -> list.getAdapter().getItemCount() == 13);
        // Shares the offline recreate and refresh steps with the genre test; here paging had grown
        // the list to 13 rows first.
        GenreScreensTest.refreshShowsPageOne(controller);
    }
}
