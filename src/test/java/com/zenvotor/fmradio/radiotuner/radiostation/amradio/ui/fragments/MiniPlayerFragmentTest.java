/*
 * Checks that the mini player bar hosted in SearchStationActivity follows the app's current
 * station. The bar must show the station name, switch between playing and stopped on its play
 * button, and mark the station favourite from its star. The station is made current before the
 * activity is built, so the bar shows it with no further action. The main looper is idled after
 * each tap so that work queued on it has run before the assertions.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.TextView;

import app.model.Station;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.SearchStationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import radioapi.RadioApiServer;
import testsupport.TestPlayer;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MiniPlayerFragmentTest {

    @Test
    public void playStopAndStarFollowTheCurrentStation() {
        RadioApiServer server = TestServer.start(RuntimeEnvironment.getApplication());
        TestPlayer.install();
        String stream = server.baseUrl() + "stream/101";
        // The station's stream is registered so the test player can play it.
        TestPlayer.addStreams(stream);
        Station station = new Station();
        station.setStationId("101");
        station.setName("Golden Gate Hits");
        station.setLink(stream);
        station.setGenre("Pop");
        // Set before the host is built; the name check below runs without any further action.
        AppApplication.getInstance().setCurrentStation(station);
        SearchStationActivity host = Robolectric.buildActivity(SearchStationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View bar = host.getSupportFragmentManager().findFragmentById(R.id.mini_player_fragment).getView();
        View playStop = bar.findViewById(R.id.mini_player_button_play_state);
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(host);
        assertEquals("Golden Gate Hits", ((TextView) bar.findViewById(R.id.mini_player_text_station_name)).getText().toString());

        // The first tap plays: the controller reports STATE_PLAYING, the button is selected, and
        // the song line shows the station's genre.
        playStop.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        assertTrue(playStop.isSelected());
        assertEquals("Pop", ((TextView) bar.findViewById(R.id.mini_player_text_song_data)).getText().toString());

        // A second tap on the same button stops playback and clears the selected state.
        playStop.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackStateCompat.STATE_STOPPED, controller.getPlaybackState().getState());
        assertFalse(playStop.isSelected());

        // The star acts on the current station while playback is stopped.
        bar.findViewById(R.id.mini_player_button_favorite).performClick();
        assertTrue(AppApplication.getInstance().isCurrentStationFavorite());
    }
}
