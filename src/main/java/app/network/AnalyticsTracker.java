/*
 * Sends named analytics events to Firebase Analytics. Each log method passes a fixed event name
 * and the caller's item id to logEvent. logEvent packs both into a Bundle as item id and item
 * name, then logs the bundle under that event name. setSource stores where playback started.
 */
package app.network;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;

public class AnalyticsTracker {
    private static final AnalyticsTracker instance = new AnalyticsTracker();
    private static FirebaseAnalytics firebaseAnalytics;
    /**
     * Where the current playback was started from ("Favourite", "Recent", "Search", ...).
     */
    private String source;

    /**
     * Goes through AppApplication, so the application instance must exist and hold a tracker; the
     * static instance field above is not consulted here.
     */
    public static AnalyticsTracker getInstance() {
        return AppApplication.getInstance().getAnalyticsTracker();
    }

    public void logAlarmNotification(String itemId) {
        logEvent("AlarmNotification", itemId);
    }

    public void logEvent(String eventName, String itemId) {
        Bundle bundle = new Bundle();
        // Example: logRating("42") builds a bundle with item id 42 and item name Rating and logs
        // it under the event name Rating.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventName);
        try {
            // The analytics instance is fetched again for every event and stored in the shared
            // static field. Any exception from fetching or logging is printed and swallowed, so a
            // failed event never reaches the caller.
            firebaseAnalytics = FirebaseAnalytics.getInstance(AppApplication.getInstance().getApplicationContext());
            firebaseAnalytics.logEvent(eventName, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logEmptySearch(String itemId) {
        logEvent("EmptySearch", itemId);
    }

    public void logFacebookOpen(String itemId) {
        logEvent("FacebookOpen", itemId);
    }

    public void logFvtRadioStation(String itemId) {
        logEvent("FvtRadioStation", itemId);
    }

    public void logPlayNextSwipe(String itemId) {
        logEvent("PlayNextSwipe", itemId);
    }

    public void logRatingOnBrowser(String itemId) {
        logEvent("RatingOnBrowser", itemId);
    }

    public void logRatingGooglePlay(String itemId) {
        logEvent("RatingGooglePlay", itemId);
    }

    public void logPlayLocation(String itemId) {
        logEvent("PlayLocation", itemId);
    }

    public void logPlayError(String itemId) {
        logEvent("PlayError", itemId);
    }

    public void logPlaySuccess(String itemId) {
        logEvent("PlaySuccess", itemId);
    }

    public void logPlayPrvSwipe(String itemId) {
        logEvent("PlayPrvSwipe", itemId);
    }

    public void logRedditEvent(String itemId) {
        logEvent("RedditEvent", itemId);
    }

    public void logTimer(String itemId) {
        logEvent("Timer", itemId);
    }

    public void logTheme(String itemId) {
        logEvent("Theme", itemId);
    }

    public void logTwitterEvent(String itemId) {
        logEvent("TwitterEvent", itemId);
    }

    public void logRating(String itemId) {
        logEvent("Rating", itemId);
    }

    public void setSource(String source) {
        this.source = source;
    }
}
