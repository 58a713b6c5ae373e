/*
 * Robolectric tests for PlayerActivity, each against a TestServer and the TestPlayer. setUp
 * empties the shared PlaybackQueue singleton and resets its index, because tests build their own
 * queues and would otherwise see stations left by earlier tests. station() makes a Jazz station
 * whose stream is registered with the test player, open() sets the current station and waits for
 * the media controller, and click() clicks and drains the looper. The tests cover play/stop,
 * moving through the queue, the sleep timer, error reports, launching by id, shortcuts and the
 * metadata line.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.model.Station;
import app.recommended.SleepTimerDialog;
import playback.PlaybackQueue;
import radioapi.RadioApiServer;
import testsupport.TestPlayer;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private AppApplication app;
    private RadioApiServer server;

    @Before
    public void setUp() {
        app = (AppApplication) RuntimeEnvironment.getApplication();
        server = TestServer.start(app);
        TestPlayer.install();
        // An empty list and index 0 give each test a clean queue; only the queue test fills it.
        PlaybackQueue.getInstance().setStations(Arrays.asList());
        PlaybackQueue.getInstance().setIndex(0);
    }

    private Station station(String id) {
        Station station = new Station();
        station.setStationId(id);
        station.setName("Station " + id);
        station.setGenre("Jazz");
        station.setStreamLink(server.baseUrl() + "stream/" + id);
        // The URL is read back through getStreamUrl after setStreamLink, so the registered stream
        // is exactly the one the station exposes.
        TestPlayer.addStreams(station.getStreamUrl());
        return station;
    }

    private PlayerActivity open(Intent intent) {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // Controls act through the media controller, which connects asynchronously; waiting here
        // keeps the first click from arriving before it is ready.
        TestServer.await(activity::isMediaControllerReady);
        return activity;
    }

    private PlayerActivity open(Station current) {
        app.setCurrentStation(current);
        return open(new Intent(app, PlayerActivity.class));
    }

    private void click(PlayerActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean playing() {
        // Reads the state from the application, not from the activity, so the check holds
        // whichever screen started playback.
        return app.getPlaybackStateCode() == PlaybackStateCompat.STATE_PLAYING;
    }

    /**
     * Opens the overflow popup, then calls its item listener directly with the menu item, instead
     * of clicking a row of the popup.
     */
    private PopupMenu popupMenuItem(PlayerActivity activity, int itemId) {
        click(activity, R.id.toolbar_dots_button);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
        return popup;
    }

    @Test
    public void showsCurrentStationAndPlayStopDrivesController() {
        PlayerActivity activity = open(station("101"));
        assertEquals("Station 101", ((TextView) activity.findViewById(R.id.full_player_station_name)).getText().toString());

        click(activity, R.id.full_player_play_stop_button);
        TestServer.await(this::playing);
        // The play/stop button is shown as selected while the station plays.
        assertTrue(activity.findViewById(R.id.full_player_play_stop_button).isSelected());
        // The info line leaves "Connecting…" once the station plays.
        assertEquals("Unknown Artist - Jazz", ((TextView) activity.findViewById(R.id.full_player_metadata)).getText().toString());

        click(activity, R.id.full_player_play_stop_button);
        TestServer.await(() -> !activity.isPlaying());
        assertFalse(activity.findViewById(R.id.full_player_play_stop_button).isSelected());
    }

    @Test
    public void nextAndPreviousMoveThroughQueueAndStopAtItsEnds() {
        // Three stations, opened at the middle slot (index 1).
        List<Station> queue = Arrays.asList(station("101"), station("102"), station("103"));
        PlaybackQueue.getInstance().setStations(queue);
        PlaybackQueue.getInstance().setIndex(1);
        PlayerActivity activity = open(queue.get(1));

        click(activity, R.id.full_player_next_button);
        assertEquals(2, PlaybackQueue.getInstance().getCurrentIndex());
        assertEquals("103", app.getCurrentStation().getStationId());
        // Moving to the last slot (index 2) disables next at once.
        assertFalse(activity.findViewById(R.id.full_player_next_button).isEnabled());
        // Waits for playback to start before pressing next again, so the no-op check does not race
        // the pending start.
        TestServer.await(this::playing);
        // At the end of the queue next does nothing.
        click(activity, R.id.full_player_next_button);
        assertEquals(2, PlaybackQueue.getInstance().getCurrentIndex());

        // A swipe to the right plays the previous station.
        swipe(activity.findViewById(R.id.full_player_background), 100f, 400f);
        // The right swipe moved back one slot, from 2 to 1.
        assertEquals(1, PlaybackQueue.getInstance().getCurrentIndex());
        assertEquals("102", app.getCurrentStation().getStationId());
        // Previous reaches the first slot, and there it is disabled.
        assertTrue(activity.findViewById(R.id.full_player_previous_button).isEnabled());
        click(activity, R.id.full_player_previous_button);
        assertEquals(0, PlaybackQueue.getInstance().getCurrentIndex());
        assertEquals("101", app.getCurrentStation().getStationId());
        assertFalse(activity.findViewById(R.id.full_player_previous_button).isEnabled());
    }

    /**
     * Sends DOWN, MOVE and UP over 40 ms at y = 300; the MOVE sits halfway, so 100 to 400 passes
     * 250 and moves 300 pixels to the right.
     */
    private void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sleepTimerEndStopsPlayback() {
        PlayerActivity activity = open(station("101"));
        click(activity, R.id.full_player_play_stop_button);
        TestServer.await(this::playing);

        click(activity, R.id.toolbar_sleep_timer_button);
        SleepTimerDialog dialog = null;
        // Finds the sleep timer dialog among the activity's fragments; if there are several, the
        // last one wins.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SleepTimerDialog) {
                dialog = (SleepTimerDialog) fragment;
            }
        }
        // Every label shows whole on one line.
        for (int id : new int[] {R.id.sleep_timer_120, R.id.sleep_timer_cancel}) {
            assertEquals(1, ((TextView) dialog.getView().findViewById(id)).getLineCount());
        }
        // The 15-minute option is chosen. After 14 idle minutes, 15 − 14 = 1 minute is left, so
        // the timer still runs, playback continues and the countdown reads one minute.
        dialog.getView().findViewById(R.id.sleep_timer_15).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertTrue(app.isTimerRunning());
        assertTrue(activity.isPlaying());
        assertEquals("0 : 01 : 00", ((TextView) dialog.getView().findViewById(R.id.sleep_timer_countdown)).getText().toString());

        // Another 61 seconds runs one second past the 15-minute mark, which ends the timer and
        // stops playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestServer.await(() -> !activity.isPlaying());
        assertFalse(app.isTimerRunning());
    }

    @Test
    public void notWorkingReachesServer() {
        Station station = station("101");
        PlayerActivity activity = open(station);
        popupMenuItem(activity, R.id.not_working);
        TestServer.await(() -> server.errorReports().size() == 1);
        // The report sent to the server carries the station's stream URL under "st_link".
        assertEquals(station.getStreamUrl(), server.errorReports().get(0).get("st_link"));
    }

    @Test
    public void launchWithIdPlaysThatStation() {
        // The station with id 102 comes from the launch intent, not from station(), so its stream
        // must be registered here.
        TestPlayer.addStreams(server.baseUrl() + "stream/102");
        open(new Intent(app, PlayerActivity.class).putExtra("id", "102"));
        // Idles one second for the delayed work that loads and starts the requested station.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestServer.await(() -> app.getCurrentStation() != null && "102".equals(app.getCurrentStation().getStationId()) && playing());
    }

    @Test
    public void shortcutRequestCarriesStation() {
        Station station = station("101");
        PlayerActivity activity = open(station);
        popupMenuItem(activity, R.id.create_sortcut);

        // The pinned shortcut uses the stream URL as its id, the station name as its label, and an
        // "id" extra, the same extra a launch by id reads.
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(station.getStreamUrl(), pinned.get(0).getId());
        assertEquals("Station 101", pinned.get(0).getShortLabel().toString());
        assertEquals("101", pinned.get(0).getIntent().getStringExtra("id"));

        // A second request for the same station pins nothing new and shows a toast naming the
        // station.
        popupMenuItem(activity, R.id.create_sortcut);
        assertEquals(app.getString(R.string.fp_shortcut_existed, "Station 101"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumArtistIsShownWhenNoArtist() {
        PlayerActivity activity = open(station("101"));
        // The playing state is set directly on the app, so the metadata is shown under a playing
        // state without starting a stream.
        app.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING, 0, 1f).build());
        // Only the album artist is given, and the line shows it alone, not in the "artist - genre"
        // form seen when playback starts.
        activity.onMetadataChanged(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, "The Band").build());
        assertEquals("The Band", ((TextView) activity.findViewById(R.id.full_player_metadata)).getText().toString());
    }
}
