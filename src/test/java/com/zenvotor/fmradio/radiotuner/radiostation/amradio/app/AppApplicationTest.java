/*
 * Robolectric tests for the application object, which owns favourites, the current station,
 * recents, recent searches, the sleep timer, sharing, interstitial ads and the rating prompt. Each
 * test talks to the one AppApplication that Robolectric creates for it and then checks the effects
 * from outside: rows read back through a fresh StationDatabase, broadcast intents and toasts
 * captured by the shadows, and time moved forward on the main looper. The interstitial ad is a
 * static field, so it outlives the application, and tearDown clears it.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.database.StationDatabase;
import app.model.Station;
import app.network.SleepTimer;
import app.network.ThemeHelper;
import app.storage.StationCache;

@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {

    /**
     * Every broadcast the app sends is limited to this package, and the favourite, recent and stop
     * actions are built from it.
     */
    private static final String PKG = "com.zenvotor.fmradio.radiotuner.radiostation.amradio";
    /**
     * Action names that the favourite and recent screens listen for; EXTRA is the key under which
     * the affected Station travels as a Serializable.
     */
    private static final String ADDED = PKG + ".ui.fragments.FavoriteFragment.ADDED_TO_FAVORITE";
    private static final String REMOVED = PKG + ".ui.fragments.FavoriteFragment.REMOVED_FROM_FAVORITE";
    private static final String EXTRA = PKG + ".ui.fragments.FavoriteFragment.FAVORITE_STATION_MODEL";
    private static final String RECENT = PKG + ".ui.fragments.RecentFragment.ADDED_TO_RECENT";

    private AppApplication app;

    @Before
    public void setUp() {
        // Robolectric builds a fresh application for every test, so favourites, preferences and
        // broadcasts start empty each time.
        app = (AppApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // interstitialAd is static, so without this reset an ad loaded in one test would still be
        // present in the next.
        AppApplication.interstitialAd = null;
    }

    private static Station station(String id, String name, String url) {
        Station station = new Station();
        station.setStationId(id);
        station.setName(name);
        station.setLink(url);
        station.setImage("https://logo/" + id + ".png");
        station.setCountryName("India");
        station.setGenre("News");
        return station;
    }

    /**
     * Opens its own connection for each read so that it sees only what the app has already
     * written, and closes it so no handle stays open.
     */
    private List<Station> favoriteRows() {
        StationDatabase db = new StationDatabase(app);
        db.open();
        List<Station> rows = db.getFavoriteStations();
        db.close();
        return rows;
    }

    /**
     * Returns the newest broadcast and throws if none was sent, so call it only after an action
     * that is expected to broadcast.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void startAppliesStoredThemeAndCreatesHelpers() {
        // With no theme preference stored, the app starts in light mode and isDarkThemeSet reports
        // false.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertNotNull(app.getAnalyticsTracker());
        assertNotNull(StationCache.getInstance());
        assertFalse(app.isDarkThemeSet(app));

        // commit writes synchronously, so the preference is in place before isDarkThemeSet and
        // onCreate read it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("themePref", "dark").commit();
        assertTrue(app.isDarkThemeSet(app));
        // onCreate is called a second time so that it reads the preference just stored and applies
        // dark mode.
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The default night mode lives in a static field of AppCompatDelegate, so it is put back
        // to light for later tests.
        ThemeHelper.applyTheme("light");
    }

    @Test
    public void addAndRemoveFavourite() {
        Station station = station("101", "Radio One", "https://s/1");
        app.setCurrentStation(station);
        List<Boolean> starStates = new ArrayList<>();
        // Collects each star state the app pushes; an add followed by a remove should give exactly
        // true, then false.
        app.setFavoriteListener(starStates::add);

        assertTrue(app.addToFavorites(station));
        assertTrue(app.isStationFavorite(station));
        assertTrue(app.isCurrentStationFavorite());
        assertEquals("101", favoriteRows().get(0).getId());
        Intent added = lastBroadcast();
        assertEquals(ADDED, added.getAction());
        // The broadcast names the package explicitly, so only this app's receivers get it.
        assertEquals(PKG, added.getPackage());
        assertEquals("101", ((Station) added.getSerializableExtra(EXTRA)).getStationId());
        assertEquals(app.getString(R.string.favorite_success_added, "Radio One"), ShadowToast.getTextOfLatestToast());

        assertTrue(app.removeFavorite(station));
        assertFalse(app.isStationFavorite(station));
        assertTrue(favoriteRows().isEmpty());
        assertEquals(REMOVED, lastBroadcast().getAction());
        // The removal broadcast also carries the whole station; its URL is checked through getUrl
        // although it was set with setLink.
        assertEquals("https://s/1", ((Station) lastBroadcast().getSerializableExtra(EXTRA)).getUrl());
        assertEquals(app.getString(R.string.favorite_success_deleted, "Radio One"), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(true, false), starStates);
    }

    @Test
    public void currentStationFavouriteByStar() {
        app.setCurrentStation(station("7", "Seven", "https://s/7"));
        // The star actions work on whatever station setCurrentStation last stored.
        assertTrue(app.addCurrentToFavorites());
        assertEquals("7", ((Station) lastBroadcast().getSerializableExtra(EXTRA)).getId());
        assertTrue(app.removeCurrentFavorite());
        assertEquals(REMOVED, lastBroadcast().getAction());
        assertTrue(favoriteRows().isEmpty());
    }

    @Test
    public void duplicateFavouriteIsRefused() {
        Station station = station("101", "Radio One", "https://s/1");
        assertTrue(app.addToFavorites(station));
        // Counts broadcasts after the first add so the test can show that the refused add sends
        // none.
        int broadcasts = shadowOf(app).getBroadcastIntents().size();

        // The id and name differ but the URL is the same, and the app refuses it; the toast names
        // the refused copy, "Copy".
        assertFalse(app.addToFavorites(station("102", "Copy", "https://s/1")));
        assertEquals(app.getString(R.string.favorite_already_exist, "Copy"), ShadowToast.getTextOfLatestToast());
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
        assertEquals(1, favoriteRows().size());
    }

    @Test
    public void removingANonFavouriteDoesNothing() {
        // Removing a station that is not stored returns false and sends no broadcast and no toast.
        assertFalse(app.removeFavorite(station("5", "Five", "https://s/5")));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteByUrlRefusesNullOrEmptyUrl() {
        // Empty and null URLs are refused; a real URL then adds exactly one row and can be deleted
        // again.
        assertFalse(app.addFavoriteByUrl(""));
        assertFalse(app.addFavoriteByUrl(null));
        assertFalse(app.deleteStationByUrl(null));
        assertTrue(app.addFavoriteByUrl("https://s/9"));
        assertEquals(1, favoriteRows().size());
        assertTrue(app.deleteStationByUrl("https://s/9"));
        assertTrue(favoriteRows().isEmpty());
    }

    @Test
    public void currentStationIsRebuiltFromPreferencesWithItsId() {
        assertNull(app.loadCurrentStation());
        Station station = station("101", "Radio One", "https://s/1");
        app.setCurrentStation(station);
        // Setting null clears only the in-memory station; the saved copy stays, and
        // loadCurrentStation rebuilds from it.
        app.setCurrentStation(null);

        Station rebuilt = app.loadCurrentStation();
        // The rebuilt station is a new object, and loading it does not make it the current station
        // again.
        assertNotSame(station, rebuilt);
        assertNull(app.getCurrentStation());
        assertEquals("101", rebuilt.getStationId());
        assertEquals("Radio One", rebuilt.getName());
        assertEquals("https://s/1", rebuilt.getUrl());
        assertEquals("https://logo/101.png", rebuilt.getImageUrl());
        assertEquals("India", rebuilt.getCountry());
        assertEquals("News", rebuilt.getGenre());
    }

    @Test
    public void playedStationsBecomeRecentsNewestFirst() {
        app.setCurrentStation(station("1", "One", "https://s/1"));
        // Each call stamps lastUpdated on the current station and stores it as a recent, then
        // broadcasts RECENT.
        app.addCurrentToRecent();
        app.setCurrentStation(station("2", "Two", "https://s/2"));
        app.addCurrentToRecent();

        assertEquals(RECENT, lastBroadcast().getAction());
        assertTrue(app.getCurrentStation().getLastUpdated() > 0);
        StationDatabase db = new StationDatabase(app);
        db.open();
        List<Station> recents = db.getRecent();
        // Recents come back newest first, so station 2, added last, is at index 0, and it is also
        // the stored station.
        assertEquals("2", recents.get(0).getId());
        assertEquals("1", recents.get(1).getId());
        assertEquals("2", db.getStoredStation().getStationId());
        db.close();
    }

    @Test
    public void recentSearchesAreStoredAndCleared() {
        app.addRecentSearch("jazz");
        app.addRecentSearch("news");
        // A repeated query does not add a row; the count stays 2 and "jazz" comes back first as
        // the newest.
        app.addRecentSearch("jazz");
        StationDatabase db = new StationDatabase(app);
        db.open();
        assertEquals(2, db.getRecentSearchCount());
        assertEquals("jazz", db.getRecentSearches().get(0).getQuery());
        app.clearRecentSearches();
        assertEquals(0, db.getRecentSearchCount());
        db.close();
    }

    @Test
    public void sleepTimerTicksThenStopsPlayback() {
        List<String> times = new ArrayList<>();
        boolean[] finished = {false};
        // A one-minute timer; the listener gets the remaining time as text on each tick and a call
        // when it ends.
        app.startSleepTimer(1, new SleepTimer.TimerListener() {
            @Override
            public void onTimeChanged(String str) {
                times.add(str);
            }

            @Override
            public void onTimerFinished() {
                finished[0] = true;
            }
        });
        // Advances the main looper clock so that the timer's posted ticks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(app.isTimerRunning());
        // The text has the form hours : minutes : seconds; after about two seconds of a minute it
        // reads "0 : 00 : 58", and 01 is allowed for a tick that still shows the full minute, "0 :
        // 01 : 00".
        assertTrue(times.get(0).matches("0 : 0[01] : \\d\\d"));

        // Sixty more seconds carries the clock past the end of the minute, so the finish callback
        // and the stop broadcast run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(finished[0]);
        assertFalse(app.isTimerRunning());
        // When the timer ends, the app stops playback by broadcasting ACTION_STOP within its own
        // package.
        assertEquals(PKG + ".ACTION_STOP", lastBroadcast().getAction());
        assertEquals(PKG, lastBroadcast().getPackage());
    }

    @Test
    public void cancelledSleepTimerNeverStops() {
        // The timer accepts a null listener.
        app.startSleepTimer(1, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        app.cancelSleepTimer();
        assertFalse(app.isTimerRunning());
        // Seventy seconds is well past the original minute; since no broadcast was sent at all,
        // the cancelled timer never fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void shareStationOpensChooser() {
        app.shareStation(station("1", "Radio One", "https://s/1"));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the fp_share_intent string filled with the station name, sent through
        // a system chooser.
        assertEquals(app.getString(R.string.fp_share_intent, "Radio One"), send.getStringExtra(Intent.EXTRA_TEXT));

        // A station with no fields set starts no activity.
        app.shareStation(new Station());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void interstitialLoadsOnEveryThirdPlayAndIsShownOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // After a play count of one, maybeShowAd loads no ad.
        app.incrementAdShowCount(1);
        app.maybeShowAd(activity, "j3se05o");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppApplication.interstitialAd);

        // The count is raised again by its own current value, and this time maybeShowAd loads an
        // ad, which lands once the looper idles.
        app.incrementAdShowCount(app.getAdShowCount());
        app.maybeShowAd(activity, "j3se05o");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(AppApplication.interstitialAd);
        // Showing the ad uses it up, so the static field is cleared.
        app.showInterstitialAd(activity);
        assertNull(AppApplication.interstitialAd);
    }

    @Test
    public void ratingPromptNeedsSecondPlayAndAFavourite() {
        app.addToFavorites(station("1", "One", "https://s/1"));
        // One favourite plus this play count is enough for the prompt, and the public dismissal
        // flag alone turns it off.
        app.incrementAdShowCount(1);
        assertTrue(app.shouldShowRatingPrompt());
        app.ratingPromptDismissed = true;
        assertFalse(app.shouldShowRatingPrompt());
    }

    @Test
    public void playbackStartedResendsFavouriteState() {
        Station station = station("3", "Three", "https://s/3");
        app.setCurrentStation(station);
        app.addCurrentToFavorites();
        List<Boolean> starStates = new ArrayList<>();
        // The listener is added after the favourite, so the only state it records is the one
        // onPlaybackStarted sends again.
        app.setFavoriteListener(starStates::add);
        app.onPlaybackStarted();
        assertEquals(List.of(true), starStates);
    }
}
