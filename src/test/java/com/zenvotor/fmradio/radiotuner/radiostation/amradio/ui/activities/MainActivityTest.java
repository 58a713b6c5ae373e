/*
 * Robolectric tests for MainActivity. Each test runs against the RadioApiServer and the TestPlayer
 * that setUp installs, and builds the activity through start(). The tests check that the pager and
 * the bottom navigation stay in step, that the first start picks the server's default station, and
 * that the player bar drives the media controller. They also cover the update listener's
 * lifecycle, the exit dialog and the rating dialog. Asynchronous results are awaited with
 * TestServer.await or by idling the main looper before any assertion.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.Station;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import radioapi.RadioApiServer;
import tabs.TopFragment;
import testsupport.TestPlayer;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private RadioApiServer server;

    @Before
    public void setUp() {
        // The server starts before any activity is built, so requests made while the activity
        // starts reach this instance.
        server = TestServer.start(RuntimeEnvironment.getApplication());
        // The test player is installed before the activity is built, so playback set up during
        // start uses it.
        TestPlayer.install();
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains tasks posted to the main looper during setup, so the fragments, adapters and
        // listeners exist when the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void homeScreenStartsWithFourTabs() {
        ViewPager pager = start().findViewById(R.id.viewpager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        // Four pages from index 0 to 3, so page 3 is the last tab, Top.
        assertEquals(4, adapter.getCount());
        assertEquals("Browse", adapter.getPageTitle(0));
        assertEquals("Top", adapter.getPageTitle(3));
        assertTrue(adapter.getItem(3) instanceof TopFragment);
    }

    @Test
    public void firstStartTakesTheServersDefaultStation() {
        start();
        // The current station is loaded asynchronously after start, so the test polls until it is
        // non-null before reading its id.
        TestServer.await(() -> AppApplication.getInstance().loadCurrentStation() != null);
        assertEquals("101", AppApplication.getInstance().loadCurrentStation().getStationId());
    }

    @Test
    public void bottomNavigationAndPagerFollowEachOther() {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        BottomNavigationView navigation = activity.findViewById(R.id.id_bottom_navigation_view);

        // Selecting the fourth navigation item must move the pager to index 3.
        navigation.setSelectedItemId(R.id.top);
        assertEquals(3, pager.getCurrentItem());

        // The sync must also run the other way: paging to index 1 selects the recents menu item.
        pager.setCurrentItem(1);
        assertEquals(R.id.menu_recent, navigation.getSelectedItemId());
    }

    @Test
    public void playerBarPlayAndStopDriveTheController() {
        // The stream URL is registered with the test player so that playing this station can reach
        // the playing state.
        String stream = server.baseUrl() + "stream/101";
        TestPlayer.addStreams(stream);
        Station station = new Station();
        station.setStationId("101");
        station.setName("Golden Gate Hits");
        station.setLink(stream);
        // The current station is set before the activity starts, so the player bar binds to it on
        // creation.
        AppApplication.getInstance().setCurrentStation(station);
        MainActivity activity = start();
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
        View playStop = activity.findViewById(R.id.id_station_play_pause_iv);

        playStop.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        // The same first click also starts PlayerActivity.
        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A second click on the same view toggles playback to stopped.
        playStop.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackStateCompat.STATE_STOPPED, controller.getPlaybackState().getState());
    }

    @Test
    public void updateListenerGoesWithTheScreen() {
        // Closed before the delayed update setup: it no longer runs on the dead screen.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        // The screen is destroyed before the six-second idle, so any delayed update setup would
        // run after destroy; the null updateManager shows that it never ran.
        closed.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(ReflectionHelpers.getField(closed.get(), "updateManager"));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling six seconds lets the delayed update setup run on a live screen, which creates
        // updateManager and installStateListener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        List<Object> unregistered = new ArrayList<>();
        // Swaps in a dynamic proxy for AppUpdateManager that records the argument of each
        // unregisterListener call and returns null for every other method.
        ReflectionHelpers.setField(controller.get(), "updateManager", Proxy.newProxyInstance(
                AppUpdateManager.class.getClassLoader(), new Class<?>[] {AppUpdateManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("unregisterListener")) {
                        unregistered.add(args[0]);
                    }
                    return null;
                }));
        controller.pause().stop().destroy();
        Object listener = ReflectionHelpers.getField(controller.get(), "installStateListener");
        // Destroy must unregister exactly once, with the same listener object the activity holds.
        assertEquals(List.of(listener), unregistered);
    }

    @Test
    public void backShowsTheExitDialogUntilItIsAnswered() {
        MainActivity activity = start();
        // The first back press shows the exit dialog instead of leaving.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Answering with the positive button dismisses the dialog, and a further back press does
        // not show it again.
        dialog.findViewById(R.id.positive_tv).performClick();
        assertFalse(dialog.isShowing());
        activity.onBackPressed();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void ratingOfFourOpensTheStorePage() {
        MainActivity activity = rate(4);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Four stars leads to the store's details page for the app's own package id, with the
        // intent bound to the store package.
        assertEquals("market://details?id=com.zenvotor.fmradio.radiotuner.radiostation.amradio", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }

    @Test
    public void ratingOfOneOnlyThanks() {
        MainActivity activity = rate(1);
        // One star starts no activity and only shows a thank-you toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Thank you for taking the time to provide a rating", ShadowToast.getTextOfLatestToast());
    }

    private MainActivity rate(int stars) {
        MainActivity activity = start();
        // Clears activities started during start, so the rating's effect is the only one seen
        // afterwards.
        shadowOf(activity).clearNextStartedActivities();
        activity.showRatingDialog();
        shadowOf(Looper.getMainLooper()).idle();
        View bar = ShadowDialog.getLatestDialog().findViewById(R.id.id_rate_now_rating_bar);
        // Aims at the centre of star n on a bar split into five equal stars, at (n − 0.5) × width
        // / 5; for example, a 500-pixel bar and 4 stars give x = 350.
        float x = bar.getWidth() * (stars - 0.5f) / 5;
        long now = SystemClock.uptimeMillis();
        // A DOWN followed by an UP at the same point is a tap; y = 5 keeps the touch inside the
        // bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        // Idles 400 ms so the dialog's delayed reaction to the rating runs before the caller
        // checks for the intent or the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return activity;
    }
}
