/*
 * Shows the full-screen player for the current station. It mirrors media session playback state
 * and metadata into the play/stop button, the spinner and the subtitle, and it steps through the
 * shared PlaybackQueue from the buttons and from swipes. It also pins shortcuts, shares the
 * station, opens the alarm and sleep timer screens, and shows a rating prompt once. Commands go
 * through the MediaControllerCompat transport controls only after the station has been set on
 * AppApplication. Launch intents that carry an alarm key or a station id are handled after a delay
 * from onCreate or onNewIntent, and the station is then fetched by id through StationLookup.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import alarm.AlarmScheduler;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import base.PlayerHost;
import base.ShortcutBuilderFactory;
import base.ShortcutSupport;

import callback.ImageLoadCallback;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.ratingbar.RotationRatingBar;

import app.database.StationDatabase;

import java.util.List;

import app.loader.StationLookup;

import app.model.Station;

import app.network.AnalyticsTracker;
import app.network.SwipeTouchListener;

import playback.PlaybackCallback;

import playback.PlaybackQueue;

import rating.RatingBarView;

import app.recommended.SleepTimerDialog;

import app.storage.AlarmPreferences;
import utils.ImageLoader;
import utils.NetworkUtils;

/**
 * All player and toolbar buttons share this one onClick, and playback updates arrive through the
 * PlaybackCallback methods once onResume has registered the activity.
 */
public class PlayerActivity extends PlayerHost implements View.OnClickListener, PlaybackCallback {

    /**
     * The first playback state other than NONE enables this button. After that, its icon and
     * selected flag follow the state: stop and selected while playing or buffering, play and
     * unselected otherwise.
     */
    private ImageButton playStopButton;

    /**
     * Holds the dialog most recently built by showRatingDialog. The debounced rating run and
     * onBackPressed dismiss it through this field.
     */
    private AlertDialog ratingDialog;

    private TextView stationNameText;

    /**
     * Both onPlaybackStateChanged and onMetadataChanged write this subtitle line, so whichever
     * callback runs last decides the text shown.
     */
    private TextView stationInfoText;
    /**
     * Set just before each createShortcut call. On API 26 and above it becomes the pinned
     * shortcut's icon, while the older install broadcast uses a bundled drawable instead.
     */
    private Bitmap stationIcon;
    private FrameLayout playerContainer;
    private ProgressBar playerProgressBar;
    /**
     * Cleared by the first playback state other than NONE, which always shows the spinner.
     */
    private boolean isFirstPlaybackEvent = true;
    /**
     * Reloaded from AppApplication.loadCurrentStation in updateStationInfo and stays null until a
     * current station exists. The menu, share and shortcut actions check it before use.
     */
    private Station station;
    /**
     * Opened in onCreate, reopened by the alarm button if it is null, and closed in onDestroy.
     */
    private StationDatabase stationDatabase;

    /**
     * Holds the rating from the last debounced change. It is read only inside the delayed run that
     * logs the rating and chooses between the store and the thank-you toast.
     */
    private float userRating;
    private StationLookup stationLookup;

    private ImageButton previousButton;

    private ImageButton nextButton;
    private int alarmDayOfWeek = 0;

    /**
     * Created in onCreate and added to adContainer. Only onAdLoaded makes the container visible,
     * so a failed load leaves it as the layout declares it.
     */
    private AdView adView;
    private FrameLayout adContainer;

    private Toolbar toolbar;
    private FrameLayout backgroundLayout;
    private ImageView stationImage;
    /**
     * Limits the rating prompt to one attempt per activity instance, whether or not the dialog
     * actually opened.
     */
    private boolean ratingDialogShown = false;
    /**
     * The global layout listener fires on every layout pass. This flag makes only the first pass
     * request a banner.
     */
    private boolean bannerLoadStarted = false;
    /**
     * The receiver waiting for the launcher's "add_action" confirmation, or null when none is.
     */
    private BroadcastReceiver shortcutReceiver;

    /**
     * Returns true when the current intent carries the alarm key or a station id. An exception
     * while reading the extras counts as false. onCreate uses this to decide whether to run launch
     * handling, and onBackPressed uses it to route back to MainActivity.
     */
    private boolean hasLaunchExtras() {
        if (getIntent() != null) {
            try {
                return getIntent().hasExtra("alarm_key_default_rfm") || getIntent().hasExtra("id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Reads the alarm key from the given intent, or from the activity's intent when null is
     * passed. A non-empty value reschedules alarms through AlarmScheduler and, 2 s later, is
     * loaded as a station id. Together with the 1 s delay in onCreate, the alarm station starts
     * loading about 3 s after launch.
     */
    private void handleAlarmIntent(Intent intent) {
        final String alarmDefaultRfm = (intent != null ? intent : getIntent()).getStringExtra("alarm_key_default_rfm");
        if (!TextUtils.isEmpty(alarmDefaultRfm)) {
            new AlarmScheduler(getApplicationContext()).refreshAlarm();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadStationById(alarmDefaultRfm);
                }
            }, 2000);
        }
    }

    /**
     * The "id" extra is loaded only when NetworkUtils reports a network. Without one, the id is
     * dropped and this method does not try again.
     */
    private void handleIdIntent(Intent intent) {
        final String stationId = (intent != null ? intent : getIntent()).getStringExtra("id");
        if (!TextUtils.isEmpty(stationId)) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                loadStationById(stationId);
            }
        }
    }

    /**
     * Enables previous when the queue index is above 0, and next when an entry exists after the
     * current one. Disabled buttons are tinted with the hint color. For example, a queue of 3
     * stations at index 2 gives previous enabled (1 >= 0) and next disabled (size 3 is not greater
     * than 3).
     */
    private void updateNavButtons() {
        int previousIndex = PlaybackQueue.getInstance().getCurrentIndex() - 1;
        int nextIndex = PlaybackQueue.getInstance().getCurrentIndex() + 1;
        Context applicationContext;
        int colorRes;
        List<?> stations = PlaybackQueue.getInstance().getStations();
        if (previousIndex >= 0) {
            previousButton.setEnabled(true);
            previousButton.setColorFilter(androidx.core.content.ContextCompat.getColor(AppApplication.getInstance().getApplicationContext(), R.color.white_color));
        } else {
            previousButton.setEnabled(false);
            previousButton.setColorFilter(androidx.core.content.ContextCompat.getColor(AppApplication.getInstance().getApplicationContext(), R.color.edit_text_hint_color));
        }
        if (stations.size() > nextIndex) {
            nextButton.setEnabled(true);
            applicationContext = AppApplication.getInstance().getApplicationContext();
            colorRes = R.color.white_color;
        } else {
            nextButton.setEnabled(false);
            applicationContext = AppApplication.getInstance().getApplicationContext();
            colorRes = R.color.edit_text_hint_color;
        }
        // The context and color chosen in the branch above are applied once here, so the next
        // button always ends up with exactly one tint.
        nextButton.setColorFilter(androidx.core.content.ContextCompat.getColor(applicationContext, colorRes));
    }

    /**
     * Converts the screen width from pixels to dp by dividing by density. For example, 1080 px at
     * density 2.75 gives 392 dp, and an anchored adaptive banner of that width is requested for
     * the current orientation.
     */
    private com.google.android.gms.ads.AdSize getAdSize() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (((float) displayMetrics.widthPixels) / displayMetrics.density));
    }

    /**
     * The alarm extra is read from the passed intent, but the id extra and the VIEW action are
     * read from getIntent(). onNewIntent calls setIntent first, so both refer to the new intent
     * when it calls this method.
     */
    private boolean isPlayerIntent(Intent intent) {
        if (getIntent() != null) {
            try {
                return intent.hasExtra("alarm_key_default_rfm") || getIntent().hasExtra("id") || "android.intent.action.VIEW".equals(getIntent().getAction());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    // Only a mutable pinned shortcut with the same id counts as already pinned.
    private boolean isShortcutPinned(String shortcutId) {
        // When the system returns no ShortcutManager, the loop is skipped and the shortcut counts
        // as not pinned.
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
        boolean pinned = false;
        if (shortcutManager != null) {
            for (ShortcutInfo shortcut : shortcutManager.getPinnedShortcuts()) {
                if ((shortcut.isImmutable() || shortcutId.equals(shortcut.getId())) && !shortcut.isImmutable() && shortcutId.equals(shortcut.getId())) {
                    pinned = true;
                }
            }
        }
        return pinned;
    }

    /**
     * Sets the unit id and the adaptive size, then requests an ad. The listener is attached right
     * after loadAd. Any exception during this setup is swallowed, so only the banner is skipped
     * and the player keeps working.
     */
    private void loadBannerAd() {
        try {
            this.adView.setAdUnitId("j3se05o");
            com.google.android.gms.ads.AdSize adSize = getAdSize();
            this.adView.setAdSize(adSize);
            this.adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            this.adView.setAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.e("Ads", "Banner not Loaded");
                }

                @Override
                public void onAdLoaded() {
                    // The container becomes visible only here. A failed load just logs and leaves
                    // it unchanged.
                    PlayerActivity.this.adContainer.setVisibility(View.VISIBLE);
                    Log.e("Ads", "Banner Loaded");
                }

                @Override
                public void onAdOpened() {
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Moves one entry forward in PlaybackQueue. The station is set on AppApplication and the index
     * is moved before play is sent, the ad helpers get a chance to show in between, and the nav
     * buttons are refreshed afterwards. An empty queue, the last index or a non-Station entry does
     * nothing, and any exception is only logged.
     */
    private void playNextStation() {
        try {
            int nextIndex = PlaybackQueue.getInstance().getCurrentIndex() + 1;
            List<?> stations = PlaybackQueue.getInstance().getStations();
            if (stations.size() != 0) {
                // The list is wildcard-typed. A non-Station entry at the next index stops the skip
                // here instead of being stepped over, so the queue cannot advance past it.
                if (stations.size() > nextIndex && (stations.get(nextIndex) instanceof Station)) {
                    Station nextStation = (Station) stations.get(nextIndex);
                    if (nextStation != null) {
                        AppApplication.getInstance().setCurrentStation(nextStation);
                        PlaybackQueue.getInstance().setIndex(nextIndex);
                        AppApplication.getInstance().showInterstitialAd(this);
                        AppApplication.getInstance().maybeShowAd(this, "j3se05o");
                        MediaControllerCompat.getMediaController(this).getTransportControls().play();
                        updateNavButtons();
                        // Each manual skip is logged with the label "FullPlayer/" followed by the
                        // station id, the same format playPreviousStation uses.
                        AppApplication.getInstance().getAnalyticsTracker().logPlayLocation("FullPlayer/" + nextStation.getId());
                    }
                }
            } else {
                return;
            }
        } catch (Exception e) {
            Log.e("testOffer", "Error" + e);
        }
    }

    /**
     * Mirrors playNextStation one entry back, without its try/catch. At index 0, or when the
     * previous entry is not a Station, nothing changes.
     */
    private void playPreviousStation() {
        int previousIndex = PlaybackQueue.getInstance().getCurrentIndex() - 1;
        List<?> stations = PlaybackQueue.getInstance().getStations();
        if (stations.size() == 0) {
            return;
        }
        if (previousIndex < 0 || !(stations.get(previousIndex) instanceof Station)) {
        } else {
            Station previousStation = (Station) stations.get(previousIndex);
            if (previousStation != null) {
                AppApplication.getInstance().setCurrentStation(previousStation);
                PlaybackQueue.getInstance().setIndex(previousIndex);
                AppApplication.getInstance().showInterstitialAd(this);
                AppApplication.getInstance().maybeShowAd(this, "j3se05o");
                MediaControllerCompat.getMediaController(this).getTransportControls().play();
                updateNavButtons();
                AppApplication.getInstance().getAnalyticsTracker().logPlayLocation("FullPlayer/" + previousStation.getId());
            }
        }
    }

    /**
     * The callback resets playback in onStart. On success it makes the fetched station current and
     * then sends play. A null station leaves playback in the reset state, and an exception while
     * building the lookup is ignored.
     */
    private void loadStationById(String stationId) {
        try {
            this.stationLookup = new StationLookup(stationId, new StationLookup.StationLookupCallback() {

                @Override
                public void onStart() {
                    AppApplication.getInstance().resetPlayback();
                }

                @Override
                public void onSuccess(Station station, String stationId) {
                    if (station != null) {
                        AppApplication.getInstance().setCurrentStation(station);
                        MediaControllerCompat.getMediaController(PlayerActivity.this).getTransportControls().play();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * On API 26 and above, pins a launcher shortcut through ShortcutManager using stationIcon, or
     * toasts that it already exists. Below API 26, it broadcasts the install-shortcut intent with
     * a bundled radio icon and toasts success at once. Callers set stationIcon first, and the API
     * 26 branch expects station to be non-null.
     */
    private void createShortcut() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Shortcut ids are station URLs. The launch intent carries the station id under "id", so
            // opening the shortcut goes through hasLaunchExtras and handleIdIntent.
            if (!isShortcutPinned(this.station.getUrl())) {
                Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
                intent.putExtra("id", this.station.getStationId());

                intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                ShortcutSupport.init();
                // ShortcutSupport.init runs before the builder is created. The shortcut uses the
                // station URL as its id and the station name as its short label.
                ShortcutInfo shortcutInfo = ShortcutBuilderFactory.create(this, this.station.getUrl()).setIcon(Icon.createWithBitmap(stationIcon)).setShortLabel(this.station.getName()).setIntent(intent).build();
                // A receiver still waiting from an earlier request is replaced; the one left
                // waiting is unregistered in onDestroy.
                if (this.shortcutReceiver != null) {
                    unregisterReceiver(this.shortcutReceiver);
                }
                // From API 34, registering a runtime receiver for a non-system broadcast needs an
                // explicit export flag, so RECEIVER_EXPORTED is passed only on that branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    registerReceiver(this.shortcutReceiver = new BroadcastReceiver() {

                        @Override
                        public void onReceive(Context context, Intent intent) {
                            Toast.makeText(PlayerActivity.this.getApplicationContext(), PlayerActivity.this.getResources().getString(R.string.fp_shortcut_added, PlayerActivity.this.station.getName()), Toast.LENGTH_LONG).show();
                            context.unregisterReceiver(this);
                            PlayerActivity.this.shortcutReceiver = null;
                        }
                    }, new IntentFilter("add_action"), RECEIVER_EXPORTED);
                } else {
                    registerReceiver(this.shortcutReceiver = new BroadcastReceiver() {

                        @Override
                        public void onReceive(Context context, Intent intent) {
                            Toast.makeText(PlayerActivity.this.getApplicationContext(), PlayerActivity.this.getResources().getString(R.string.fp_shortcut_added, PlayerActivity.this.station.getName()), Toast.LENGTH_LONG).show();
                            context.unregisterReceiver(this);
                            PlayerActivity.this.shortcutReceiver = null;
                        }
                    }, new IntentFilter("add_action"));
                }
                // The launcher sends this "add_action" broadcast after the user accepts the pin.
                // That is why the receiver above must already be registered. FLAG_IMMUTABLE meets
                // the explicit mutability rule that newer Android versions enforce for
                // PendingIntents.
                PendingIntent broadcast = PendingIntent.getBroadcast(this, 123, new Intent("add_action"), PendingIntent.FLAG_IMMUTABLE);
                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                if (shortcutManager != null) {
                    // The pin request returns immediately. The added toast appears only later,
                    // from the receiver, if the user accepts.
                    shortcutManager.requestPinShortcut(shortcutInfo, broadcast.getIntentSender());
                    return;
                }
                return;
            }
            // Reached only when isShortcutPinned found a mutable pinned shortcut whose id is this
            // station's URL.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.fp_shortcut_existed, this.station.getName()), Toast.LENGTH_LONG).show();
            return;
        }
        // Below API 26, the shortcut is created by the install broadcast instead of
        // ShortcutManager. A null station skips it, and any exception is only printed.
        try {
            Station currentStation = this.station;
            if (currentStation != null) {
                Intent launchIntent = new Intent(this, PlayerActivity.class);
                launchIntent.putExtra("id", currentStation.getStationId());
                Intent installIntent = new Intent();
                installIntent.putExtra("android.intent.extra.shortcut.INTENT", launchIntent);
                installIntent.putExtra("android.intent.extra.shortcut.NAME", this.station.getName());
                installIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_radio_white_24dp));
                // The "duplicate" extra set to false asks the launcher not to add a second copy of
                // the same shortcut.
                installIntent.putExtra("duplicate", false);
                installIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                sendBroadcast(installIntent);
                // The toast is shown right after the broadcast, since this path gets no
                // confirmation back.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.fp_shortcut_added, this.station.getName()), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onStationBitmapLoaded(Bitmap bitmap) {
    }

    /**
     * Puts the default station image in place until updateStationInfo loads a real one, and
     * installs the toolbar as the action bar.
     */
    private void setupToolbar() {
        this.stationImage.setImageResource(R.drawable.ic_station_default);
        setSupportActionBar(this.toolbar);
    }

    /**
     * Reloads the current station and fills in its name, subtitle and image. An empty image URL
     * shows the default drawable. Otherwise two Glide loads run: a bitmap load into a
     * CustomTarget, which sets the image and calls onStationBitmapLoaded, and a direct load into
     * stationImage. A null station leaves every view unchanged. onCreate calls this, and so does
     * every metadata change.
     */
    private void updateStationInfo() {
        try {
            this.station = AppApplication.getInstance().loadCurrentStation();
            if (this.station != null) {
                this.stationNameText.setText(this.station.getName());
                this.stationInfoText.setText(this.station.getSubtitle());
                if (TextUtils.isEmpty(this.station.getImageUrl())) {
                    this.stationImage.setImageResource(R.drawable.ic_station_default);
                } else {
                    // Glide.with(this) ties both requests to this activity's lifecycle, so they
                    // are dropped when the activity is destroyed.
                    com.bumptech.glide.Glide.with(this).asBitmap().load(this.station.getImageUrl()).into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {

                        @Override
                        public void onLoadCleared(Drawable drawable) {
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            setStationBitmap(resource, transition);
                        }

                        public void setStationBitmap(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            PlayerActivity.this.stationImage.setImageBitmap(bitmap);
                            PlayerActivity.this.onStationBitmapLoaded(bitmap);
                        }
                    });
                    com.bumptech.glide.Glide.with(this).load(this.station.getImageUrl()).into(this.stationImage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat playbackStateCompat) {
        // Updates are ignored once the activity is finishing, so no views are touched during
        // teardown.
        if (isFinishing()) {
            return;
        }
        if (playbackStateCompat == null) {
            return;
        }
        // STATE_NONE only shows the spinner and returns before playStopButton is enabled, so the
        // button keeps whatever enabled state it had.
        if (playbackStateCompat.getState() == PlaybackStateCompat.STATE_NONE) {
            ProgressBar progressBar = this.playerProgressBar;
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            return;
        } else if (playbackStateCompat.getState() == PlaybackStateCompat.STATE_CONNECTING || this.isFirstPlaybackEvent) {
            this.isFirstPlaybackEvent = false;
            this.playerProgressBar.setVisibility(View.VISIBLE);
        }
        // Every state other than NONE reaches this line, including ERROR.
        this.playStopButton.setEnabled(true);
        int state = playbackStateCompat.getState();
        // Stopped and paused show the play icon and the stopped text. Playing shows stop, hides the
        // spinner and may prompt for a rating. Buffering shows stop with "connecting", error shows
        // play with "not available", and connecting resets the station image.
        if (state != PlaybackStateCompat.STATE_STOPPED && state != PlaybackStateCompat.STATE_PAUSED) {
            if (state != PlaybackStateCompat.STATE_PLAYING) {
                if (state != PlaybackStateCompat.STATE_BUFFERING) {
                    if (state != PlaybackStateCompat.STATE_ERROR) {
                        if (state == PlaybackStateCompat.STATE_CONNECTING) {
                            try {
                                this.stationImage.setImageResource(R.drawable.ic_station_default);
                                if (this.playerProgressBar != null) {
                                    this.playerProgressBar.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            this.playStopButton.setImageResource(R.drawable.ic_play_white_36dp);
                            this.playStopButton.setSelected(false);
                            this.stationInfoText.setText(getString(R.string.notification_not_available));
                            if (this.playerProgressBar != null) {
                                this.playerProgressBar.setVisibility(View.GONE);
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                } else {
                    try {
                        this.playStopButton.setImageResource(R.drawable.ic_stop_white_36dp);
                        this.playStopButton.setSelected(true);
                        this.stationInfoText.setText(getString(R.string.notification_connecting));
                        if (this.playerProgressBar != null) {
                            this.playerProgressBar.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            } else {
                try {
                    this.playStopButton.setImageResource(R.drawable.ic_stop_white_36dp);
                    this.playStopButton.setSelected(true);
                    if (this.playerProgressBar != null) {
                        this.playerProgressBar.setVisibility(View.GONE);
                    }
                    // The prompt is only considered while playing, when AppApplication says a
                    // prompt is due and this instance has not tried yet.
                    if (AppApplication.getInstance().shouldShowRatingPrompt() && !this.ratingDialogShown) {
                        // The flag is set before the ratingPromptDismissed check. If ratingPromptDismissed is
                        // already true here, the prompt is skipped for the rest of this activity
                        // instance and not retried on the next PLAYING state.
                        this.ratingDialogShown = true;
                        if (!AppApplication.getInstance().ratingPromptDismissed) {
                            showRatingDialog();
                        }
                    }
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
        } else {
            Log.e("testOffer", "GunuStopped");
            try {
                this.playStopButton.setImageResource(R.drawable.ic_play_white_36dp);
                this.playStopButton.setSelected(false);
                // When AppApplication.pendingQuery is not empty, it replaces the stopped text in
                // the subtitle.
                if ("".equals(AppApplication.pendingQuery)) {
                    this.stationInfoText.setText(getString(R.string.notification_stopped));
                } else {
                    this.stationInfoText.setText(AppApplication.pendingQuery);
                }
                if (this.playerProgressBar != null) {
                    this.playerProgressBar.setVisibility(View.GONE);
                }
            } catch (Exception e5) {
                e5.printStackTrace();
            }
        }
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat mediaMetadataCompat) {
        // The text is chosen from the application's playback state and error code, not from the
        // metadata. The metadata only supplies the artist fields.
        int playbackState = AppApplication.getInstance().getPlaybackStateCode();
        int errorCode = AppApplication.getInstance().getPlaybackErrorCode();
        // Both AppApplication codes are read first, but null metadata still drops the whole
        // update.
        if (mediaMetadataCompat == null) {
            return;
        }
        // STATE_NONE drops the update before updateStationInfo runs.
        if (playbackState == PlaybackStateCompat.STATE_NONE) {
            return;
        }
        if (!isFinishing()) {
            // updateStationInfo writes the station subtitle first. The state branches below then
            // overwrite it, except for the states that return early.
            updateStationInfo();
            // Stopped shows the stopped text. Paused and error show an error picked by the error
            // code, or else the stopped text. Playing shows the artist, and buffering and
            // connecting show "connecting". Any other state keeps the subtitle from
            // updateStationInfo.
            if (playbackState != PlaybackStateCompat.STATE_STOPPED) {
                if (playbackState != PlaybackStateCompat.STATE_PAUSED && playbackState != PlaybackStateCompat.STATE_ERROR) {
                    if (playbackState != PlaybackStateCompat.STATE_PLAYING) {
                        if (playbackState == PlaybackStateCompat.STATE_BUFFERING) {
                            this.stationInfoText.setText(getString(R.string.notification_connecting));
                        } else if (playbackState == PlaybackStateCompat.STATE_CONNECTING) {
                            this.stationInfoText.setText(getString(R.string.notification_connecting));
                            // Whether CONNECTING or BUFFERING, the subtitle ends as the same
                            // connecting text.
                            this.stationInfoText.setText(getString(R.string.notification_connecting));
                        } else {
                            return;
                        }
                    } else if (mediaMetadataCompat.containsKey("android.media.metadata.ARTIST")) {
                        if (mediaMetadataCompat.getString("android.media.metadata.ARTIST") == null || mediaMetadataCompat.getString("android.media.metadata.ARTIST").isEmpty()) {
                            this.stationInfoText.setText(" ");
                        } else {
                            this.stationInfoText.setText(mediaMetadataCompat.getString("android.media.metadata.ARTIST"));
                        }
                    } else if (mediaMetadataCompat.containsKey("android.media.metadata.ALBUM_ARTIST")) {
                        if (mediaMetadataCompat.getString("android.media.metadata.ALBUM_ARTIST") == null || mediaMetadataCompat.getString("android.media.metadata.ALBUM_ARTIST").isEmpty()) {
                            this.stationInfoText.setText(" ");
                        } else {
                            this.stationInfoText.setText(mediaMetadataCompat.getString("android.media.metadata.ALBUM_ARTIST"));
                        }
                    } else {
                        // With neither artist key present, the display subtitle is appended. For
                        // example, a subtitle of "Jazz" shows "Unknown Artist - Jazz".
                        this.stationInfoText.setText("Unknown Artist - " + mediaMetadataCompat.getString("android.media.metadata.DISPLAY_SUBTITLE"));
                    }
                } else if (errorCode == 1232) {
                    // 1232: stream not available, 1231: no internet connection
                    this.stationInfoText.setText(getString(R.string.notification_not_available));
                } else if (errorCode == 1231) {
                    this.stationInfoText.setText(getString(R.string.auto_internet_connectivity_error_message));
                } else if ("".equals(AppApplication.pendingQuery)) {
                    this.stationInfoText.setText(getString(R.string.notification_stopped));
                } else {
                    this.stationInfoText.setText(AppApplication.pendingQuery);
                }
            } else {
                try {
                    if ("".equals(AppApplication.pendingQuery)) {
                        this.stationInfoText.setText(getString(R.string.notification_stopped));
                    } else {
                        this.stationInfoText.setText(AppApplication.pendingQuery);
                    }
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
            }
        }
    }

    /**
     * Inflates layout_rating_dialog into a dialog that an outside touch cannot close. Rating
     * changes are debounced and then acted on once. A failure while building the dialog is only
     * printed, and nothing is shown.
     */
    public void showRatingDialog() {
        try {
            View dialogView = getLayoutInflater().inflate(R.layout.layout_rating_dialog, null, false);
            RotationRatingBar ratingBar = dialogView.findViewById(R.id.id_rate_now_rating_bar);
            Button button = dialogView.findViewById(R.id.id_rating_submit);
            final EditText editText = dialogView.findViewById(R.id.id_feedback_edt);
            AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
            // The dialog is stored before the listeners are attached, because the delayed rating
            // run dismisses it through this field.
            this.ratingDialog = dialog;
            // Any dismissal sets ratingPromptDismissed, including the one that follows a rating. That
            // flag later blocks the prompt in onPlaybackStateChanged.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    AppApplication.getInstance().ratingPromptDismissed = true;
                }
            });
            ratingBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            // A Handler with no looper argument binds to the looper of the thread that builds the
            // dialog, so the delayed run later executes on that same thread.
            final Handler ratingHandler = new Handler();
            ratingBar.setOnRatingChangeListener(new RatingBarView.OnRatingChangeListener() {
                @Override
                public void onRatingChanged(RatingBarView ratingBarView, final float rating, boolean fromUser) {
                    try {
                        // Each rating change replaces the run still pending, so only the last one
                        // runs, 400 ms later. The dialog is dismissed inside that run, so the
                        // dismiss listener fires there too.
                        ratingHandler.removeCallbacksAndMessages(null);
                        ratingHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PlayerActivity.this.userRating = rating;
                                try {
                                    PlayerActivity.this.ratingDialog.dismiss();
                                } catch (Exception e) {
                                }
                                try {
                                    AnalyticsTracker.getInstance().logRating(String.valueOf(PlayerActivity.this.userRating));
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                // Two or more stars open the store listing, falling back to the browser.
                                if (PlayerActivity.this.userRating >= 2.0f) {
                                    try {
                                        AnalyticsTracker.getInstance().logRatingGooglePlay(String.valueOf(PlayerActivity.this.userRating));
                                    } catch (Exception e3) {
                                        e3.printStackTrace();
                                    }
                                    try {
                                        // The store link is limited by setPackage to the store
                                        // app. If that app cannot handle it, startActivity throws,
                                        // and the catch opens the web listing instead and logs the
                                        // browser fallback.
                                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.zenvotor.fmradio.radiotuner.radiostation.amradio"));
                                        intent.setPackage("com.android.vending");
                                        PlayerActivity.this.startActivity(intent);
                                    } catch (Exception marketError) {
                                        try {
                                            AnalyticsTracker.getInstance().logRatingOnBrowser(String.valueOf(PlayerActivity.this.userRating));
                                        } catch (Exception e4) {
                                            e4.printStackTrace();
                                        }
                                        Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.zenvotor.fmradio.radiotuner.radiostation.amradio"));
                                        // FLAG_ACTIVITY_NEW_TASK starts the browser as a separate
                                        // task from this activity.
                                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        PlayerActivity.this.startActivity(browserIntent);
                                        Toast.makeText(PlayerActivity.this.getApplicationContext(), R.string.rate_now_toast_message, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(PlayerActivity.this.getApplicationContext(), "Thank you for taking the time to provide a rating", Toast.LENGTH_LONG).show();
                                }
                                // Any rating above 0 marks the prompt as done, both in memory and
                                // in AlarmPreferences with value 1. For example, 1.5 stars shows
                                // the thank-you toast, skips the store and still saves both flags.
                                // A rating of 0 only dismisses the dialog, and the dismiss
                                // listener sets the in-memory flag.
                                if (PlayerActivity.this.userRating > 0.0f) {
                                    AppApplication.getInstance().ratingPromptDismissed = true;
                                    AlarmPreferences.setRatingPrompted(PlayerActivity.this.getApplicationContext(), 1);
                                }
                            }
                        }, 400);
                    } catch (Exception e) {
                    }
                }
            });
            // An outside touch cannot close the dialog. The back key still can, since the dialog
            // is not made non-cancelable.
            this.ratingDialog.setCanceledOnTouchOutside(false);
            this.ratingDialog.show();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Dismissing the open rating dialog here also sets ratingPromptDismissed, so the prompt is not
     * offered again.
     */
    @Override
    public void onBackPressed() {
        try {
            Dialog dialog = this.ratingDialog;
            if (dialog != null && dialog.isShowing()) {
                AppApplication.getInstance().ratingPromptDismissed = true;
                this.ratingDialog.dismiss();
            }
            // When the activity was opened from an alarm or a shortcut, back opens MainActivity
            // and finishes with the exit transition instead of using the default back handling.
            if (hasLaunchExtras()) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                Log.e("miniplayer", "miniplayerisplaying");
                startActivity(intent);
                androidx.core.app.ActivityCompat.finishAfterTransition(this);
                return;
            }
            super.onBackPressed();
        } catch (Exception e) {
            Log.e("fullplayererror", "" + e);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored once the activity is finishing.
        if (!isFinishing()) {

            switch (view.getId()) {
                case R.id.full_player_next_button:
                    playNextStation();
                    return;
                case R.id.full_player_play_stop_button:
                    // isMediaControllerReady and isPlaying come from PlayerHost. Without a ready
                    // controller, the click does nothing. While playing, the button sends pause
                    // rather than stop.
                    if (isMediaControllerReady()) {
                        if (isPlaying()) {
                            MediaControllerCompat.getMediaController(this).getTransportControls().pause();
                            return;
                        } else {
                            MediaControllerCompat.getMediaController(this).getTransportControls().play();
                            return;
                        }
                    } else {
                        return;
                    }
                case R.id.full_player_previous_button:
                    playPreviousStation();
                    return;
                case R.id.full_player_shortcut_button:
                    try {
                        if (this.station != null) {
                            AppApplication.getInstance().shareStation(this.station);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                // The database is reopened if it is null. With no stored alarm, the button opens
                // AlarmActivity to create one. Otherwise it opens AlarmCurrentActivity.
                case R.id.toolbar_alarm_button:
                    if (this.stationDatabase == null) {
                        this.stationDatabase = new StationDatabase(getApplicationContext());
                        this.stationDatabase.open();
                    }
                    startActivity(this.stationDatabase.getAlarm() == null ? new Intent(getApplicationContext(), AlarmActivity.class) : new Intent(getApplicationContext(), AlarmCurrentActivity.class));
                    return;
                case R.id.toolbar_back_button:
                    try {
                        onBackPressed();
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                // Every menu item consumes its click by returning true. A null station does
                // nothing, not_working toasts and passes the station URL to fetchUrl,
                // create_sortcut chooses an icon and creates a shortcut, and any other item shares
                // the station.
                case R.id.toolbar_dots_button:
                    try {
                        final PopupMenu popupMenu = new PopupMenu(getApplicationContext(), view);
                        popupMenu.getMenuInflater().inflate(R.menu.item_menu, popupMenu.getMenu());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            popupMenu.setForceShowIcon(true);
                        }
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (PlayerActivity.this.station == null) {
                                    return true;
                                }
                                if (menuItem.getItemId() == R.id.not_working) {
                                    Toast.makeText(PlayerActivity.this.getApplicationContext(), PlayerActivity.this.station.getName() + " has been reported as not working ", Toast.LENGTH_SHORT).show();
                                    AppApplication.getInstance().fetchUrl(PlayerActivity.this.station.getUrl());
                                    return true;
                                } else if (menuItem.getItemId() == R.id.create_sortcut) {
                                    // A station with no image URL uses the bundled notification
                                    // icon right away. Otherwise ImageLoader fetches the image
                                    // asynchronously, and createShortcut runs from its callback.
                                    try {
                                        if (PlayerActivity.this.station == null) {
                                            PlayerActivity.this.stationIcon = BitmapFactory.decodeResource(PlayerActivity.this.getResources(), R.drawable.notification_icon);
                                            PlayerActivity.this.createShortcut();
                                        } else if (PlayerActivity.this.station.getImageUrl() == null || PlayerActivity.this.station.getImageUrl().length() == 0) {
                                            PlayerActivity.this.stationIcon = BitmapFactory.decodeResource(PlayerActivity.this.getResources(), R.drawable.notification_icon);
                                            PlayerActivity.this.createShortcut();
                                        } else {
                                            ImageLoader.getInstance().load(PlayerActivity.this.station.getImageUrl(), new ImageLoadCallback() {
                                                @Override
                                                public void onLoaded(Bitmap bitmap) {
                                                    // A null bitmap creates no shortcut; only
                                                    // onFailed falls back to the bundled icon.
                                                    if (bitmap != null) {
                                                        PlayerActivity.this.stationIcon = bitmap;
                                                        PlayerActivity.this.createShortcut();
                                                    }
                                                }

                                                @Override
                                                public void onFailed(Drawable drawable) {
                                                    try {
                                                        PlayerActivity.this.stationIcon = BitmapFactory.decodeResource(PlayerActivity.this.getResources(), R.drawable.notification_icon);
                                                        PlayerActivity.this.createShortcut();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                        return true;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return true;
                                    }
                                } else {
                                    try {
                                        AppApplication.getInstance().shareStation(PlayerActivity.this.station);
                                        return true;
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                        return true;
                                    }
                                }
                            }
                        });
                        popupMenu.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                // Uses the same icon choice as the menu's create_sortcut item: the bundled icon
                // when there is no station or image URL, otherwise the loaded bitmap, falling back
                // to the bundled icon when the load fails.
                case R.id.toolbar_radio_button:
                    try {
                        if (this.station == null) {
                            this.stationIcon = BitmapFactory.decodeResource(getResources(), R.drawable.notification_icon);
                            createShortcut();
                        } else if (this.station.getImageUrl() == null || this.station.getImageUrl().length() == 0) {
                            this.stationIcon = BitmapFactory.decodeResource(getResources(), R.drawable.notification_icon);
                            createShortcut();
                        } else {
                            ImageLoader.getInstance().load(this.station.getImageUrl(), new ImageLoadCallback() {
                                @Override
                                public void onLoaded(Bitmap bitmap) {
                                    if (bitmap != null) {
                                        PlayerActivity.this.stationIcon = bitmap;
                                        PlayerActivity.this.createShortcut();
                                    }
                                }

                                @Override
                                public void onFailed(Drawable drawable) {
                                    try {
                                        PlayerActivity.this.stationIcon = BitmapFactory.decodeResource(PlayerActivity.this.getResources(), R.drawable.notification_icon);
                                        PlayerActivity.this.createShortcut();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                case R.id.toolbar_sleep_timer_button:
                    // Opens the sleep timer as a dialog fragment through the support fragment
                    // manager.
                    SleepTimerDialog sleepTimerDialog = new SleepTimerDialog();
                    sleepTimerDialog.show(getSupportFragmentManager(), sleepTimerDialog.getTag());
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The theme is set before setContentView, so the layout inflates with it. Only
        // MODE_NIGHT_YES picks the dark style. Every other mode, including following the system,
        // uses AppTheme.
        setTheme(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES ? R.style.darkTheme : R.style.AppTheme);
        AppApplication.getInstance().showInterstitialAd(this);
        setContentView(R.layout.activity_player);
        // A fresh database is opened for each activity instance, and onDestroy closes it.
        this.stationDatabase = new StationDatabase(getApplicationContext());
        this.stationDatabase.open();

        View backButton = (ImageView) findViewById(R.id.toolbar_back_button);
        View sleepTimerButton = (ImageView) findViewById(R.id.toolbar_sleep_timer_button);
        ImageButton alarmButton = (ImageButton) findViewById(R.id.toolbar_alarm_button);
        ImageButton shareButton = (ImageButton) findViewById(R.id.toolbar_dots_button);
        this.playStopButton = (ImageButton) findViewById(R.id.full_player_play_stop_button);
        this.nextButton = (ImageButton) findViewById(R.id.full_player_next_button);
        this.previousButton = (ImageButton) findViewById(R.id.full_player_previous_button);
        this.stationNameText = (TextView) findViewById(R.id.full_player_station_name);
        this.stationInfoText = (TextView) findViewById(R.id.full_player_metadata);
        this.backgroundLayout = (FrameLayout) findViewById(R.id.full_player_background);
        this.playerContainer = (FrameLayout) findViewById(R.id.station_image_fl);
        this.stationImage = (ImageView) findViewById(R.id.full_player_station_image);
        int orientation = getResources().getConfiguration().orientation;
        this.playStopButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        this.previousButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        sleepTimerButton.setOnClickListener(this);
        alarmButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        this.playerProgressBar = (ProgressBar) findViewById(R.id.full_player_play_pause_progressbar);
        // The views must be bound before these calls. They show the placeholder image, set the nav
        // buttons from the queue, and then load the current station's details.
        setupToolbar();
        updateNavButtons();
        updateStationInfo();

        this.adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        this.adView = new AdView(this);
        this.adContainer.addView(this.adView);
        // Waits for a layout pass before requesting the banner. The bannerLoadStarted flag turns
        // the repeated layout callbacks into a single request.
        this.adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!PlayerActivity.this.bannerLoadStarted) {
                    PlayerActivity.this.bannerLoadStarted = true;
                    PlayerActivity.this.loadBannerAd();
                }
            }
        });
        try {
            // A left swipe plays the next station and a right swipe plays the previous one. Each
            // swipe is logged first, and setup failures are ignored.
            this.backgroundLayout.setOnTouchListener(new SwipeTouchListener(this) {
                @Override
                public void onSwipeLeft() {
                    super.onSwipeLeft();
                    AppApplication.getInstance().getAnalyticsTracker().logPlayNextSwipe("FullPlayer/");
                    PlayerActivity.this.playNextStation();
                }

                @Override
                public void onSwipeRight() {
                    super.onSwipeRight();
                    AppApplication.getInstance().getAnalyticsTracker().logPlayPrvSwipe("FullPlayer/");
                    PlayerActivity.this.playPreviousStation();
                }
            });
        } catch (Exception ignored) {
        }
        try {
            // Launch handling is skipped when the intent has no extras or when the activity is
            // restored from saved state, so recreation does not replay the alarm or station id.
            if (!hasLaunchExtras() || bundle != null) {
                return;
            }
            // After 1 s, both handlers receive null, so they read the activity's own intent.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        PlayerActivity.this.handleAlarmIntent(null);
                        PlayerActivity.this.handleIdIntent(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * The database close and the receiver unregister share one try block, so a failure in the
     * close skips the unregister. Both calls run before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        try {
            if (this.stationDatabase != null) {
                this.stationDatabase.close();
            }
            if (this.shortcutReceiver != null) {
                unregisterReceiver(this.shortcutReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored before isPlayerIntent runs, so its getIntent() checks see this
        // intent and not the one that first launched the activity.
        setIntent(intent);
        try {
            if (isPlayerIntent(intent)) {
                // Unlike onCreate, a new intent is handled with no saved-state check, again after
                // a 1 s delay, with the new intent passed in explicitly.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PlayerActivity.this.handleAlarmIntent(intent);
                            PlayerActivity.this.handleIdIntent(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Registration happens on every resume through PlayerHost. A failure is only printed,
            // and the screen then gets no playback updates.
            registerPlaybackCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
