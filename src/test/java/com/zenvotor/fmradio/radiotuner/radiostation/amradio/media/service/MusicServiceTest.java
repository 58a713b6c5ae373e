/*
 * Tests MusicService through a PlayerHost activity, which connects to the service and passes
 * playback state and metadata to the callbacks registered on it. TestPlayer replaces the media
 * player, and only the streams added to it play; play() sets the application's current station and
 * presses play on the session's transport controls. After each step the main looper is idled so
 * that callbacks arrive. Notification 10110 is checked by the titles of its actions and driven by
 * firing them by position.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.media.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.database.StationDatabase;
import app.model.Station;
import base.PlayerHost;
import callback.ImageLoadCallback;
import playback.PlaybackCallback;
import radioapi.RadioApiServer;
import testsupport.TestPlayer;
import testsupport.TestServer;
import utils.ImageLoader;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    /** A screen that plays, as the app's PlayerHost screens are. */
    public static class Host extends PlayerHost implements PlaybackCallback {
        /**
         * Every state delivered, in order, so tests can look at the last one or compare counts.
         */
        final List<PlaybackStateCompat> states = new ArrayList<>();
        MediaMetadataCompat metadata;

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            states.add(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            this.metadata = metadata;
        }

        /**
         * Returns -1 while no state has arrived yet.
         */
        int lastState() {
            return states.isEmpty() ? -1 : states.get(states.size() - 1).getState();
        }
    }

    /**
     * Only tests that add this URL to TestPlayer expect playback to succeed; any other URL fails.
     */
    private static final String STREAM = "http://radio.test/stream/7";

    private Host host;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // Installed before the activity is built, so the service it connects to uses the test
        // player.
        TestPlayer.install();
        host = Robolectric.buildActivity(Host.class).setup().get();
        // The same callback is registered twice on purpose; playReachesCallbacksOnceAndRecents
        // checks that it is still called only once per state.
        host.registerPlaybackCallback(host);
        host.registerPlaybackCallback(host);
        // Lets the connection to the service finish, so isPlayerReady is true and transport
        // controls are available.
        idle();
        notifications = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MediaControllerCompat.TransportControls controls() {
        return MediaControllerCompat.getMediaController(host).getTransportControls();
    }

    /**
     * Plays through the application's current station rather than a media id, the way a screen
     * does.
     */
    private void play(String id, String url) {
        Station station = new Station();
        station.setStationId(id);
        station.setName("Station " + id);
        station.setGenre("Pop");
        station.setLink(url);
        AppApplication.getInstance().setCurrentStation(station);
        controls().play();
        idle();
    }

    private List<String> actionTitles() {
        List<String> titles = new ArrayList<>();
        // Throws if notification 10110 has not been posted, so call it only while playback is
        // showing a notification.
        for (Notification.Action action : shadowOf(notifications).getNotification(10110).actions) {
            titles.add(action.title.toString());
        }
        return titles;
    }

    private void sendAction(int index) throws Exception {
        // Fires the notification action at that position, as a tap would, and lets the service
        // handle it.
        shadowOf(notifications).getNotification(10110).actions[index].actionIntent.send();
        idle();
    }

    @Test
    public void playReachesCallbacksOnceAndRecents() {
        assertTrue(host.isPlayerReady());
        List<PlaybackStateCompat> once = new ArrayList<>();
        host.registerPlaybackCallback(new PlaybackCallback() {
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                once.add(state);
            }

            @Override
            public void onMetadataChanged(MediaMetadataCompat metadata) {
            }
        });
        TestPlayer.addStreams(STREAM);
        play("7", STREAM);

        assertEquals(PlaybackStateCompat.STATE_PLAYING, host.lastState());
        assertTrue(host.isPlaying());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, AppApplication.getInstance().getPlaybackStateCode());
        assertEquals("Station 7", host.metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        // The host was registered twice but got as many states as a callback registered once, so
        // duplicate registration is ignored.
        assertEquals(once.size(), host.states.size());
        StationDatabase database = new StationDatabase(host);
        database.open();
        // Playing a station also stores it in the database.
        assertEquals("7", database.getStations().get(0).getStationId());
        database.close();
        assertEquals(List.of("Stop", "Stop", "Share"), actionTitles());
    }

    @Test
    public void lateLogoOfThePreviousStationLeavesTheNewOne() throws Exception {
        // The local API server serves the logo that the slow server redirects to.
        RadioApiServer server = TestServer.start(AppApplication.getInstance());
        // The first station's logo comes only after the second station has started.
        CountDownLatch switched = new CountDownLatch(1);
        // Binds to loopback on a free port; each request waits on the latch and is then redirected
        // with a 302 to the real image.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            try {
                switched.await();
            } catch (InterruptedException ignored) {
            }
            exchange.getResponseHeaders().add("Location", server.baseUrl() + "image/7.png");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        slow.start();
        TestPlayer.addStreams(STREAM);
        Station first = new Station();
        first.setStationId("7");
        first.setLink(STREAM);
        // The first station's logo points at the slow server, so its image cannot arrive while
        // station 7 is current.
        first.setImageUrl("http://127.0.0.1:" + slow.getAddress().getPort() + "/7.png");
        AppApplication.getInstance().setCurrentStation(first);
        controls().play();
        idle();
        // Switches to station 8 while station 7's logo request is still blocked.
        play("8", STREAM);
        // Releases the delayed logo response now that station 8 is playing.
        switched.countDown();
        boolean[] logo = {false};
        // Waits for a load of the same URL to end, in success or failure, as a sign that the
        // delayed response has been served.
        ImageLoader.getInstance().loadImage(first.getImageUrl(), new ImageLoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                logo[0] = true;
            }

            @Override
            public void onFailed(Drawable drawable) {
                logo[0] = true;
            }
        });
        TestServer.await(() -> logo[0]);
        slow.stop(0);

        // The late logo must not bring back station 7's metadata; the media id is still 8.
        assertEquals("8", host.metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
    }

    @Test
    public void pauseStopsAndOffersPlay() {
        TestPlayer.addStreams(STREAM);
        play("7", STREAM);
        controls().pause();
        idle();

        // Pause ends in STATE_STOPPED, and the first notification action changes to Play.
        assertEquals(PlaybackStateCompat.STATE_STOPPED, host.lastState());
        assertFalse(host.isPlaying());
        assertEquals("Play", actionTitles().get(0));
    }

    @Test
    public void failingStreamReportsNotAvailable() {
        // This URL was never added to TestPlayer, so the player fails.
        play("7", "http://radio.test/stream/unknown");

        assertEquals(PlaybackStateCompat.STATE_ERROR, host.lastState());
        // The error code 1232 appears both in the last playback state and on the application.
        assertEquals(1232, host.states.get(host.states.size() - 1).getErrorCode());
        assertEquals(1232, AppApplication.getInstance().getPlaybackErrorCode());
        // After the failure the notification is removed.
        assertNull(shadowOf(notifications).getNotification(10110));
    }

    @Test
    public void playFromMediaIdOfflineReportsNoInternet() {
        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, playFromMediaId should fail with error 1231.
        shadowOf(cm).setActiveNetworkInfo(null);
        controls().playFromMediaId("101", null);
        idle();

        assertEquals(PlaybackStateCompat.STATE_ERROR, host.lastState());
        assertEquals(1231, host.states.get(host.states.size() - 1).getErrorCode());
    }

    @Test
    public void notificationStopStops() throws Exception {
        TestPlayer.addStreams(STREAM);
        play("7", STREAM);
        sendAction(0);

        assertEquals(PlaybackStateCompat.STATE_STOPPED, host.lastState());
        // Stop from the notification stops playback but keeps the service alive.
        assertFalse(shadowOf(TestPlayer.service()).isStoppedBySelf());
    }

    @Test
    public void notificationCloseWhileConnectingEndsService() throws Exception {
        // The stream lasts 60000 ms and takes 5000 ms to prepare, so playback stays in BUFFERING
        // until the clock moves.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(60000, 5000));
        play("7", STREAM);
        assertEquals(PlaybackStateCompat.STATE_BUFFERING, host.lastState());
        // The second action, fired while still connecting, stops playback and the service.
        sendAction(1);

        assertEquals(PlaybackStateCompat.STATE_STOPPED, host.lastState());
        assertNull(shadowOf(notifications).getNotification(10110));
        assertTrue(shadowOf(TestPlayer.service()).isStoppedBySelf());
        // Six seconds is past the 5000 ms preparation, so a late prepare must not start playback
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(PlaybackStateCompat.STATE_STOPPED, host.lastState());
    }

    @Test
    public void notificationCloseWhenStoppedEndsService() throws Exception {
        TestPlayer.addStreams(STREAM);
        play("7", STREAM);
        // First stop playback, then fire the second action, which removes the notification and
        // ends the service.
        sendAction(0);
        sendAction(1);

        assertNull(shadowOf(notifications).getNotification(10110));
        assertTrue(shadowOf(TestPlayer.service()).isStoppedBySelf());
    }

    @Test
    public void sleepTimerEndStops() {
        TestPlayer.addStreams(STREAM);
        play("7", STREAM);
        AppApplication.getInstance().startSleepTimer(1, null);
        // Sixty-one seconds is past the one-minute timer, whose stop broadcast stops the service's
        // playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        assertEquals(PlaybackStateCompat.STATE_STOPPED, host.lastState());
    }

    @Test
    public void browserSeesFavouritesUnderTheRoot() {
        Station station = new Station();
        station.setStationId("42");
        station.setName("Fav");
        station.setLink(STREAM);
        AppApplication.getInstance().addToFavorites(station);
        List<MediaBrowserCompat.MediaItem> children = new ArrayList<>();
        // A one-slot array lets the connection callback reach the browser that is being built
        // around it.
        MediaBrowserCompat[] browser = new MediaBrowserCompat[1];
        browser[0] = new MediaBrowserCompat(host, new ComponentName(host, MusicService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        browser[0].subscribe(browser[0].getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
                            @Override
                            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> items) {
                                children.addAll(items);
                            }
                        });
                    }
                }, null);
        browser[0].connect();
        // Connecting and subscribing are asynchronous, so wait for the children to arrive.
        TestServer.await(() -> !children.isEmpty());

        // The browser root id is "__ROOT__", and its children are the favourites, marked playable.
        assertEquals("__ROOT__", browser[0].getRoot());
        assertEquals("42", children.get(0).getMediaId());
        assertTrue(children.get(0).isPlayable());
    }

    @Test
    public void playFromMediaIdLooksTheStationUp() {
        RadioApiServer server = TestServer.start(AppApplication.getInstance());
        // Station 101 on the test server streams from this URL, so it is added to TestPlayer for
        // the play to succeed.
        TestPlayer.addStreams(server.baseUrl() + "stream/101");
        controls().playFromMediaId("101", null);
        TestServer.await(() -> host.lastState() == PlaybackStateCompat.STATE_PLAYING);

        // The station's details come from the server; the title "Golden Gate Hits" was not set
        // anywhere in the test.
        assertEquals("Golden Gate Hits", host.metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("101", host.metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
    }

    @Test
    public void playFromSearchPlaysTheFirstHit() {
        RadioApiServer server = TestServer.start(AppApplication.getInstance());
        TestPlayer.addStreams(server.baseUrl() + "stream/101");
        // The search query is sent to the server and the first hit, station 101, becomes the
        // current station.
        controls().playFromSearch("Golden Gate", null);
        TestServer.await(() -> host.lastState() == PlaybackStateCompat.STATE_PLAYING);

        assertEquals("Golden Gate Hits", AppApplication.getInstance().getCurrentStation().getName());
        // The stream URL is carried in the metadata under the custom key "__STREAM__".
        assertEquals(server.baseUrl() + "stream/101", host.metadata.getString("__STREAM__"));
    }
}
