/*
 * Tests station search in SearchStationActivity against the local API server: typed queries, the
 * empty view, recent-search chips and their deletion, the offline case, and a query passed in the
 * intent. search types into the toolbar box and sends the keyboard's search action, and results
 * returns the result list. Requests are checked through the bodies the server records under
 * /search.php. These are kept in order, so request counts and indices depend on every search the
 * test has made.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments;

import static com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.LanguageNetworkScreensTest.name;
import static com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.LanguageNetworkScreensTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.MainActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.PlayerActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.SearchStationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import radioapi.RadioApiServer;
import testsupport.TestPlayer;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    private RadioApiServer server;

    @Before
    public void setUp() {
        server = TestServer.start(RuntimeEnvironment.getApplication());
        TestPlayer.install();
    }

    /**
     * Builds the activity through setup, then idles the main looper so work queued during start-up
     * has run before the caller reads views.
     */
    private static SearchStationActivity open(Intent intent) {
        SearchStationActivity activity = Robolectric.buildActivity(SearchStationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static SearchStationActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), SearchStationActivity.class));
    }

    /** Types text in the search box and presses the keyboard's search key. */
    private static void search(SearchStationActivity activity, String text) {
        EditText box = activity.findViewById(R.id.toolbar_search_edt);
        box.setText(text);
        // Each call leads to exactly one request, as the request counts in the tests below expect.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static RecyclerView results(SearchStationActivity activity) {
        return activity.findViewById(R.id.search_stations_recycler_view);
    }

    @Test
    public void aTypedQueryListsTheServersMatchesAndATapPlaysOne() {
        // Only the tapped row's stream plays (the first result, made current at once, fails).
        TestPlayer.addStreams(server.baseUrl() + "stream/127");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The search screen is reached from the home toolbar button, and the started intent is
        // then built into the activity.
        main.findViewById(R.id.toolbar_search_home_fragment).performClick();
        SearchStationActivity activity = open(shadowOf(main).getNextStartedActivity());
        // Waits for the player before searching so that the row tap can start playback.
        TestServer.await(activity::isPlayerReady);

        search(activity, "  jazz ");
        RecyclerView list = results(activity);
        TestServer.await(() -> list.getAdapter().getItemCount() == 4);
        // The query is sent trimmed: the typed text with its surrounding spaces arrives as jazz.
        assertEquals("jazz", server.bodiesOf("/search.php").get(0).get("search"));
        assertEquals(View.GONE, activity.findViewById(R.id.refresh_layout_text_message).getVisibility());

        // Row 2 of the 4 results is the one tapped.
        View row = row(list, 2);
        assertEquals("Northern Jazz", name(row));
        row.performClick();
        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Northern Jazz", AppApplication.getInstance().getCurrentStation().getName());
        // The tracker's field source is read by reflection and must name Search as where the play
        // came from.
        assertEquals("Search", ReflectionHelpers.getField(AppApplication.getInstance().getAnalyticsTracker(), "source"));
        TestServer.await(() -> MediaControllerCompat.getMediaController(activity).getPlaybackState().getState()
                == PlaybackStateCompat.STATE_PLAYING);
    }

    @Test
    public void aQueryWithNoMatchShowsTheEmptyView() {
        SearchStationActivity activity = open();
        View empty = activity.findViewById(R.id.refresh_layout_text_message);
        search(activity, "jazz");
        TestServer.await(() -> results(activity).getAdapter().getItemCount() == 4);
        assertEquals(View.GONE, empty.getVisibility());

        search(activity, "polka");
        // Waiting on both the second request and the empty view keeps the check from reading the
        // state left by the jazz search.
        TestServer.await(() -> server.bodiesOf("/search.php").size() == 2 && empty.getVisibility() == View.VISIBLE);
        // With no match, the result list is hidden as well.
        assertEquals(View.GONE, results(activity).getVisibility());
    }

    @Test
    public void eachSearchAddsAChipThatSearchesAgainUntilDeleted() {
        SearchStationActivity activity = open();
        ChipGroup chips = activity.findViewById(R.id.trending_search_re);
        // There are no chips at the start, so the counts below come only from this test's
        // searches.
        assertEquals(0, chips.getChildCount());
        search(activity, "jazz");
        search(activity, "rock");
        TestServer.await(() -> server.bodiesOf("/search.php").size() == 2);

        // The chips are counted after the clear button is tapped.
        activity.findViewById(R.id.toolbar_clear_btn).performClick();
        assertEquals(2, chips.getChildCount());
        // Index 1 holds jazz because rock, searched later, comes first.
        Chip jazz = (Chip) chips.getChildAt(1);
        assertEquals("jazz", jazz.getText().toString());
        // Tapping a chip puts its text back in the box and searches again, making the third
        // request.
        jazz.performClick();
        assertEquals("jazz", ((EditText) activity.findViewById(R.id.toolbar_search_edt)).getText().toString());
        TestServer.await(() -> server.bodiesOf("/search.php").size() == 3);
        assertEquals("jazz", server.bodiesOf("/search.php").get(2).get("search"));

        // Cancelling keeps both chips.
        deleteAndAnswer(activity, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, chips.getChildCount());
        deleteAndAnswer(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, chips.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_delete_recent_search_button).getVisibility());
        // A newly opened search activity also has no chips, so the delete lasts beyond this
        // activity.
        assertEquals(0, ((ChipGroup) open().findViewById(R.id.trending_search_re)).getChildCount());
    }

    /** Taps the delete button and answers its confirmation dialog. */
    private static void deleteAndAnswer(SearchStationActivity activity, int button) {
        activity.findViewById(R.id.toolbar_delete_recent_search_button).performClick();
        // getLatestDialog returns the confirmation dialog the tap just showed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Either answer must dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aSearchWithNoNetworkDoesNotCallTheServer() {
        SearchStationActivity activity = open();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Clearing the active network info on the shadow makes the app see no network; the
        // original is kept so it can be put back.
        shadowOf(cm).setActiveNetworkInfo(null);
        search(activity, "jazz");
        shadowOf(Looper.getMainLooper()).idle();
        // While offline, the loader never shows.
        assertEquals(View.GONE, activity.findViewById(R.id.loader_search_layout).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        search(activity, "rock");
        TestServer.await(() -> results(activity).getAdapter().getItemCount() > 0);
        // One request only, for rock, shows the offline jazz search never reached the server.
        assertEquals(1, server.bodiesOf("/search.php").size());
        assertEquals("rock", server.bodiesOf("/search.php").get(0).get("search"));
    }

    @Test
    public void aNotFoundPanelsQuerySearchesAtOnce() {
        // A search_key extra must make the activity fill the box and search at once, with no key
        // press.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchStationActivity.class)
                .putExtra("search_key", "Classical");
        SearchStationActivity activity = open(intent);
        assertEquals("Classical", ((EditText) activity.findViewById(R.id.toolbar_search_edt)).getText().toString());
        RecyclerView list = results(activity);
        // The Classical query returns 6 results.
        TestServer.await(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("Classical", server.bodiesOf("/search.php").get(0).get("search"));
    }
}
