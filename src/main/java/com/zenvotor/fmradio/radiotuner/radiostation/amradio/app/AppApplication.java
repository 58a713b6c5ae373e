/*
 * Serves as the process-wide Application singleton that holds the playing station, playback state,
 * sleep timer, interstitial ad and favourites access for the rest of the app. onCreate applies the
 * saved theme, initialises mobile ads (muted) and Firebase, then publishes the instance and
 * creates the cache, tracker and StationDatabase; getInstance and the database-backed methods
 * depend on that having run. Favourite and recent changes go through StationDatabase, opened and
 * closed around each call, and are then announced by broadcasts limited to this package and by the
 * registered FavoriteListener. One ad counter drives both interstitial loading on every third
 * value and the rating prompt at exactly two.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.app;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;

import app.loader.StationLoader;

import app.storage.AlarmPreferences;
import app.storage.StationCache;

import app.model.Station;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.Objects;

import androidx.multidex.MultiDex;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.FirebaseApp;

import app.network.AnalyticsTracker;
import app.network.SleepTimer;
import app.network.ThemeHelper;
import app.player.FavoriteListener;

import app.database.StationDatabase;

public class AppApplication extends Application {

    /**
     * Assigned only in onCreate, so static helpers that call getInstance earlier get null and fall
     * back through their catch blocks.
     */
    private static AppApplication instance;
    private StationCache stationRepository;
    private StationDatabase database;
    /**
     * The playing station; setCurrentStation copies it into preferences so loadCurrentStation can
     * rebuild it whenever this field is null.
     */
    private Station currentStation;
    private PlaybackStateCompat playbackState;
    private FavoriteListener favoriteListener;
    private AnalyticsTracker analyticsTracker;
    private SleepTimer sleepTimer;
    public int pendingCount = 0;
    /**
     * Set through incrementAdShowCount, read by maybeShowAd (positive multiples of 3) and
     * shouldShowRatingPrompt (exactly 2), and returned to 0 by resetPlayback.
     */
    private int adShowCount = 0;
    /**
     * -1 means not read yet and -3 means the read failed; any other value is the count cached by
     * getCachedFavoriteCount.
     */
    private int cachedFavoriteCount = -1;
    private boolean keepAlive = true;
    /**
     * Minutes passed to the last startSleepTimer call, back to 0 after cancelSleepTimer.
     */
    private int sleepMinutes = 0;
    public boolean ratingPromptDismissed = false;
    public boolean exitPromptAnswered = false;
    public static String pendingQuery = "";
    private int delay = 0;
    public boolean notificationPermissionGranted = false;

    public static String getVersionCode() {
        try {
            // Returns versionCode as a decimal string; any failure, including a null instance,
            // yields "NA".
            return Integer.toString(getInstance().getPackageManager().getPackageInfo(getInstance().getPackageName(), PackageManager.GET_META_DATA).versionCode);
        } catch (Exception e) {
            return "NA";
        }
    }

    public static String getCountryCode() {
        try {
            TelephonyManager tm = (TelephonyManager) getInstance().getSystemService(TELEPHONY_SERVICE);
            // The SIM country is tried first, the network country only when the SIM value is
            // empty, and "US" when both are empty; for example "de" becomes "DE". A null service
            // or other exception also gives "US".
            String networkCountryCode = tm.getSimCountryIso().toUpperCase();
            if (TextUtils.isEmpty(networkCountryCode)) {
                networkCountryCode = tm.getNetworkCountryIso().toUpperCase();
                if (TextUtils.isEmpty(networkCountryCode))
                    networkCountryCode = "US";
            }
            return networkCountryCode;
        } catch (Exception e) {
            return "US";
        }
    }

    public static String getLanguageCode() {
        String languageCode = "eng";
        try {
            // Gives a three-letter ISO 639-2 code such as "eng"; getISO3Language throws
            // MissingResourceException when no such code exists, and the catch then leaves "eng".
            languageCode = Locale.getDefault().getISO3Language();
            if (languageCode.equals("")) {
                languageCode = "eng";
            }
        } catch (Exception ignored) {
        }
        return languageCode;
    }

    public static final String urlEncode(String string) {
        String encoded = "";
        try {
            // Trims, then form-encodes as UTF-8, so "A B" becomes "A+B"; a null input throws
            // inside the try and the method returns "".
            encoded = URLEncoder.encode(string.trim(), "utf-8");
        } catch (Exception e) {

        }
        return encoded;
    }

    public static AppApplication getInstance() {
        return instance;
    }

    public static String getDeviceManufacturer() {
        // An empty manufacturer falls back to "NA" before being encoded for use in a URL.
        String manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer))
            manufacturer = "NA";
        return urlEncode(manufacturer);
    }

    public static String getDeviceModel() {
        String model = Build.MODEL;
        if (TextUtils.isEmpty(model))
            model = "NA";
        return urlEncode(model);
    }

    public static boolean isCarMode(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // True only when the device reports the car UI mode type.
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
    }

    public boolean isTimerRunning() {
        // False when no timer was ever started or after cancelSleepTimer set it to null.
        if (sleepTimer != null)
            return sleepTimer.isRunning();
        else
            return false;
    }

    public boolean isCurrentStationFavorite() {
        boolean result = false;

        if (currentStation != null) {
            // Created here if still null, so the lookup can run even without the instance from
            // onCreate.
            if (database == null)
                database = new StationDatabase(getApplicationContext());

            // Each lookup opens and closes the database; favourites are matched by content URL,
            // not by station id.
            database.open();
            result = database.isFavorite(currentStation.getContentUrl());
            database.close();
        }
        return result;
    }

    public boolean isStationFavorite(Station station) {
        boolean result = false;
        // A null station returns false without touching the database.
        if (station != null) {
            if (database == null)
                database = new StationDatabase(getApplicationContext());

            database.open();
            result = database.isFavorite(station.getContentUrl());
            database.close();
        }
        return result;
    }


    public boolean isDarkThemeSet(Context context) {
        if (context != null) {
            try {
                // Only the exact stored value "dark" counts; a null context, a read error or any
                // other value gives false.
                if (Objects.equals(AlarmPreferences.getTheme(context), "dark")) {
                    return true;
                }

            } catch (Exception e) {
            }
        }
        return false;
    }

    public boolean removeCurrentFavorite() {
        boolean result = false;

        if (currentStation != null) {
            database.open();

            // On a successful delete it broadcasts and shows a toast, but unlike removeFavorite it
            // does not call updateFavoriteState.
            if (database.deleteFavorite(currentStation.getContentUrl())) {
                broadcastRemovedFromFavorite(currentStation);
                Toast.makeText(getApplicationContext(), getString(R.string.favorite_success_deleted, currentStation.getName()), Toast.LENGTH_SHORT).show();
                result = true;
            }
            database.close();
        }
        return result;
    }

    public boolean removeFavorite(Station station) {
        boolean result = false;

        if (station != null) {
            database.open();

            if (database.deleteFavorite(station.getContentUrl())) {
                broadcastRemovedFromFavorite(station);
                // updateFavoriteState notifies the listener only if this station is the one now
                // playing.
                updateFavoriteState(station.getContentUrl(), false);

                Toast.makeText(getApplicationContext(), getString(R.string.favorite_success_deleted, station.getName()), Toast.LENGTH_SHORT).show();
                result = true;
            }
            database.close();
        }
        return result;
    }

    public void resetPlayback() {
        // Clears the rating-prompt inputs: the dismissed flag, the ad counter, and the favourite
        // count, whose -1 makes the next getCachedFavoriteCount read the database again.
        ratingPromptDismissed = false;
        adShowCount = 0;
        cachedFavoriteCount = -1;
    }

    public void broadcastAddedToFavorite(Station station) {
        try {
            // The station travels as an extra, and setPackage limits delivery to receivers inside
            // this app.
            Intent addedIntent = new Intent("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.FavoriteFragment.ADDED_TO_FAVORITE");
            addedIntent.putExtra("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.FavoriteFragment.FAVORITE_STATION_MODEL", station);
            addedIntent.setPackage(getApplicationContext().getPackageName());
            sendBroadcast(addedIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void broadcastRemovedFromFavorite(Station station) {
        try {
            Intent removedIntent = new Intent("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.FavoriteFragment.REMOVED_FROM_FAVORITE");
            removedIntent.putExtra("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.FavoriteFragment.FAVORITE_STATION_MODEL", station);
            removedIntent.setPackage(getApplicationContext().getPackageName());
            sendBroadcast(removedIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }


    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setSleepTimerListener(SleepTimer.TimerListener listener) {
        // Ignored while no timer exists, so a listener can only be attached after startSleepTimer
        // has created one.
        if (sleepTimer != null)
            sleepTimer.setListener(listener);
    }

    public void setCurrentStation(Station currentStation) {
        // Passing null clears only this field; the preferences keep the last station, so
        // loadCurrentStation still returns it.
        this.currentStation = currentStation;

        if (this.currentStation != null) {
            AlarmPreferences.setStationId(getApplicationContext(), currentStation.getStationId());
            AlarmPreferences.setStationContentUrl(getApplicationContext(), currentStation.getContentUrl());
            AlarmPreferences.setStationName(getApplicationContext(), currentStation.getName());
            AlarmPreferences.setStationLogoUrl(getApplicationContext(), currentStation.getLogoUrl());
            AlarmPreferences.setStationCountry(getApplicationContext(), currentStation.getCountry());
            AlarmPreferences.setStationGenre(getApplicationContext(), currentStation.getGenre());
        }
    }

    public void setFavoriteListener(FavoriteListener listener) {
        this.favoriteListener = listener;
    }

    public void setPlaybackState(PlaybackStateCompat playbackState) {
        this.playbackState = playbackState;
    }

    public void startSleepTimer(int minutes, SleepTimer.TimerListener listener) {
        if (sleepTimer == null) {
            // Converts minutes to milliseconds with a one-second tick, e.g. 30 gives 1,800,000 ms;
            // the int product overflows above about 35,791 minutes.
            sleepTimer = new SleepTimer(minutes * 60 * 1000, 1000);
        } else {
            // The old countdown is cancelled before being replaced, so only one timer runs at a
            // time.
            sleepTimer.cancel();
            sleepTimer = new SleepTimer(minutes * 60 * 1000, 1000);
        }

        sleepMinutes = minutes;
        // The listener is attached before start so it can receive the first tick.
        setSleepTimerListener(listener);
        sleepTimer.start();
    }

    public void incrementAdShowCount(int adShowCount) {
        // Stores the argument plus one, not the field plus one; a caller passing getAdShowCount()
        // of 2 leaves the counter at 3.
        this.adShowCount = adShowCount + 1;
    }

    public void shareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called from the Application
        // context, not an Activity.
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String shareSubject = getResources().getString(R.string.fp_share_intent_subject);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        // The app share chooser opens only when a current or saved station exists; otherwise
        // nothing happens.
        if (loadCurrentStation() != null) {
            String string = getString(R.string.fp_share_intent_app);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, string);
            Intent intent = Intent.createChooser(sharingIntent, getString(R.string.fp_share_intent_header)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    public void shareStation(Station station) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String shareSubject = getResources().getString(R.string.fp_share_intent_subject);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);

        // Nothing is started when the station is null or has an empty name, since the text is
        // built from that name.
        if (station != null && !TextUtils.isEmpty(station.getName())) {
            String name = station.getName();
            String string = getString(R.string.fp_share_intent, name);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, string);
            Intent intent = Intent.createChooser(sharingIntent, getString(R.string.fp_share_intent_header)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * True only when the count is exactly 2, the rating prompt has not been dismissed, and at
     * least one favorite exists. A failed count (-3) always blocks.
     */
    public boolean shouldShowRatingPrompt() {
        // A stored rating state of 1 also blocks, and the first call may read the favourite count
        // from the database.
        return adShowCount == 2
                && AlarmPreferences.getRatingState(getApplicationContext()) != 1
                && !ratingPromptDismissed
                && getCachedFavoriteCount() >= 1;
    }

    public void updateFavoriteState(String contentUrl, boolean isFavorite) {
        // Only a change for the playing station's URL reaches the listener; changes for any other
        // station are dropped.
        if (currentStation != null && !TextUtils.isEmpty(currentStation.getContentUrl())) {
            if (currentStation.getContentUrl().equals(contentUrl)) {

                if (favoriteListener != null) {
                    favoriteListener.onFavoriteChanged(isFavorite);
                }
            }
        }
    }

    public void showInterstitialAd(Activity activity) {
        try {
            // An ads-removed flag of 1 skips showing entirely; any exception in this method is
            // swallowed.
            if (AlarmPreferences.getAdsRemoved(getApplicationContext()) != 1) {
                if (interstitialAd != null) {
                    Log.e("adss", "Ads showing");
                    // The callback is set anew on each show; clearing the static field on
                    // dismissal lets loadInterstitialAd fetch a new ad, since it loads only when
                    // the field is null.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            interstitialAd = null;
                        }
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // A used ad cannot be shown again, so a new one is loaded next time.
                            interstitialAd = null;
                        }
                        @Override
                        public void onAdShowedFullScreenContent() {
                        }
                    });
                    interstitialAd.show(activity);
                } else {
                    Log.e("adss", "Ads not showing");
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after super.attachBaseContext so secondary dex files are available
        // before onCreate runs.
        MultiDex.install(this);
    }

    public void fetchUrl(String url) {
        try {
            new StationLoader(url, new StationLoader.Callback() {
                @Override
                public void onStarted() {

                }

                @Override
                public void onFailed() {

                }

                @Override
                public void onLoaded(String result) {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Static and shared by every activity; null means no loaded ad is waiting to be shown.
     */
    public static InterstitialAd interstitialAd;

    public void loadInterstitialAd(Activity activity, String adUnitId) {
        if (AlarmPreferences.getAdsRemoved(getApplicationContext()) != 1) {
            // Skips when an ad is already waiting, so repeated calls do not stack requests.
            if (interstitialAd == null) {
                AdRequest.Builder builder = new AdRequest.Builder();

                // Loading is asynchronous and uses the application context; the field is set only
                // when onAdLoaded runs, and a failed load leaves it null.
                InterstitialAd.load(activity.getApplicationContext(), adUnitId, builder.build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadError) {
                        interstitialAd = null;
                        Log.e("Ads", "Ads failed");
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.e("Ads", "Ads loaded");
                    }
                });
            }
        }
    }

    public boolean clearAllFavorites() {
        boolean result = false;
        try {
            // Any exception makes the method return false.
            database.open();
            database.deleteAll();
            database.close();
            result = true;
        } catch (Exception ignored) {
        }
        return result;
    }

    public boolean deleteStationByUrl(String url) {
        boolean result = false;
        try {
            // An empty URL returns false without opening the database; a null URL throws inside
            // the try and also returns false.
            if (!url.equals("")) {
                database.open();
                database.removeByUrl(url);
                database.close();
                result = true;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public void maybeShowAd(Activity activity, String adUnitId) {
        Log.e("Ads", "" + adShowCount);
        // Only loads, never shows: loading happens at counts 3, 6, 9 and so on, never at 0, and
        // showing is left to showInterstitialAd.
        if (adShowCount % 3 == 0 && adShowCount > 0) {
            AppApplication.getInstance().loadInterstitialAd(activity, adUnitId);
        }
    }

    public boolean addCurrentToFavorites() {
        boolean result = false;
        if (currentStation != null) {
            database.open();
            // The database is closed before the result is checked, so the broadcast and toast run
            // with it closed.
            long id = database.addFavorite(currentStation);
            database.close();
            // -1 signals a failed insert.
            if (id != -1) {
                broadcastAddedToFavorite(currentStation);
                Toast.makeText(getApplicationContext(), getString(R.string.favorite_success_added, currentStation.getName()), Toast.LENGTH_SHORT).show();
                result = true;
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.favorite_failed_added), Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }

    public boolean addToFavorites(Station station) {
        boolean result;
        // The station must be non-null here, unlike the current-station variant, since it is
        // dereferenced without a check.
        database.open();
        long id = database.addFavorite(station);
        database.close();
        if (id != -1) {

            try {
                // An analytics failure is caught so it cannot stop the broadcast and toast that
                // follow.
                AnalyticsTracker.getInstance().logFvtRadioStation(station.getContentUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }

            broadcastAddedToFavorite(station);
            Toast.makeText(getApplicationContext(), getString(R.string.favorite_success_added, station.getName()), Toast.LENGTH_SHORT).show();
            updateFavoriteState(station.getContentUrl(), true);
            result = true;
        } else {
            // Any failed insert is reported as the station already being a favourite.
            Toast.makeText(getApplicationContext(), getString(R.string.favorite_already_exist, station.getName()), Toast.LENGTH_SHORT).show();
            result = false;
        }

        return result;
    }

    public void addCurrentToRecent() {
        if (currentStation != null) {
            database.open();
            // addRecent returns a Station that replaces currentStation when non-null; the
            // broadcast that follows carries no extra.
            Station recent = database.addRecent(currentStation);

            if (recent != null) {
                currentStation = recent;

                try {
                    Intent addedIntent = new Intent("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.RecentFragment.ADDED_TO_RECENT");
                    addedIntent.setPackage(getApplicationContext().getPackageName());
                    sendBroadcast(addedIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            database.close();
        }
    }

    public boolean addFavoriteByUrl(String url) {
        boolean result = false;
        try {
            if (!url.equals("")) {
                database.open();
                // Any row with this URL is removed first, so the insert replaces it instead of
                // adding a duplicate.
                database.removeByUrl(url);
                long id = database.insertByUrl(url);
                database.close();
                if (id != -1)
                    result = true;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public void cancelSleepTimer() {
        if (sleepTimer != null) {
            sleepTimer.cancel();
            // Setting null also makes isTimerRunning false and turns setSleepTimerListener into a
            // no-op.
            sleepTimer = null;
            sleepMinutes = 0;
        }
    }

    public StationCache getStationRepository() {
        return stationRepository;
    }

    public int getCachedFavoriteCount() {
        try {
            if (cachedFavoriteCount == -1) {
                // Queries a new StationDatabase rather than the shared field, and only when the
                // cache holds -1; a failure stores -3, which stays until resetPlayback.
                cachedFavoriteCount = new StationDatabase(getApplicationContext()).getFavoriteCount(true);
            }
        } catch (Exception e) {
            cachedFavoriteCount = -3;
        }
        return cachedFavoriteCount;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The saved theme is applied before any activity is created.
        ThemeHelper.applyTheme(AlarmPreferences.getTheme(getApplicationContext()));

        MobileAds.initialize(this);
        // Ads are set to zero volume and muted so they play silently alongside the stream.
        MobileAds.setAppVolume(0.0F);
        MobileAds.setAppMuted(true);

        FirebaseApp.initializeApp(this);

        // Published after the ad and Firebase setup; everything from here on, and every
        // getInstance caller, uses this instance.
        instance = this;
        stationRepository = new StationCache();
        analyticsTracker = new AnalyticsTracker();
        if (database == null)
            database = new StationDatabase(getApplicationContext());
    }

    /**
     * When nothing is in memory, a new Station is rebuilt from preferences on every call. It is
     * not cached. Returns null only if no content URL was ever stored.
     */
    public Station loadCurrentStation() {
        if (currentStation != null) {
            return currentStation;
        } else {
            String contentUrl = AlarmPreferences.getStationContentUrl(getApplicationContext());
            if (contentUrl != null) {
                Station station = new Station();
                station.setStationId(AlarmPreferences.getStationId(getApplicationContext()));
                station.setContentUrl(AlarmPreferences.getStationContentUrl(getApplicationContext()));
                station.setName(AlarmPreferences.getStationName(getApplicationContext()));
                station.setGenre(AlarmPreferences.getStationGenre(getApplicationContext()));
                station.setLogoUrl(AlarmPreferences.getStationLogoUrl(getApplicationContext()));
                station.setCountry(AlarmPreferences.getStationCountry(getApplicationContext()));
                return station;
            } else {
                return null;
            }
        }
    }

    public AnalyticsTracker getAnalyticsTracker() {
        return analyticsTracker;
    }

    public int getPlaybackStateCode() {
        if (playbackState != null) {
            // Returns a PlaybackStateCompat state constant, or 0 (STATE_NONE) when no state has
            // been set.
            return playbackState.getState();
        } else
            return 0;
    }

    public int getPlaybackErrorCode() {
        if (playbackState != null) {
            // Returns -1 when no playback state has been set.
            return playbackState.getErrorCode();
        } else
            return -1;
    }

    public int getAdShowCount() {
        return adShowCount;
    }

    public Station getCurrentStation() {
        return currentStation;
    }

    public void addRecentSearch(String query) {
        // Like the other database calls, each search write opens and closes the database around
        // one operation.
        database.open();
        database.addRecentSearch(query);
        database.close();
    }

    public void clearRecentSearches() {
        database.open();
        database.clearRecentSearches();
        database.close();
    }

    /**
     * The stations the app holds are StationCache's list; it is ordered by name.
     */
    public void sortStations() {
        stationRepository.sortByName();
    }

    /**
     * Called on every PLAYING state by the mini player. PlaybackController already did the
     * first-play bookkeeping; this re-sends the current station's favourite state to the player
     * registered through setFavoriteListener, so its star matches the station that is now playing.
     */
    public void onPlaybackStarted() {
        // The favourite flag is read from the database on every call, not taken from a cached
        // value.
        if (currentStation != null)
            updateFavoriteState(currentStation.getContentUrl(), isCurrentStationFavorite());
    }
}
