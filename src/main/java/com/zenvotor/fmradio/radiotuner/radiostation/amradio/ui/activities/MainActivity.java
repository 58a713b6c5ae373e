/*
 * Runs the app's main screen: four station tabs in a pager kept in step with a bottom navigation
 * bar, a mini player with a rotating station icon and a play/pause button, a search field, a
 * banner ad, an exit prompt, a rating dialog and in-app update checks. Playback state comes in
 * through onPlaybackStateChanged, which sets the button and progress bar and calls
 * refreshPlayerState to start or stop the icon rotation. The field playing holds the rotation
 * state, so the animation is started only once. onCreate builds the views and posts
 * setupInAppUpdate after five seconds. Each onResume posts checkForUpdates after five seconds, and
 * onDestroy drops whatever is still pending.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.FavoritesFragment;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.StationBrowseFragment;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.ratingbar.RotationRatingBar;

import app.loader.CurrentStationLoader;
import app.network.AnalyticsTracker;

import base.PlayerHost;

import app.model.Station;

import playback.PlaybackCallback;

import rating.RatingBarView;

import app.recommended.RecommendedFragment;
import tabs.TopFragment;

import app.storage.AlarmPreferences;
import utils.ImageLoader;
import utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends PlayerHost implements
        ViewPager.OnPageChangeListener, BottomNavigationView.OnNavigationItemSelectedListener, PlaybackCallback {
    public Toolbar toolbar;
    private BottomNavigationView bottomNavigationView;
    private ViewPager viewPager;

    /**
     * Created in initViews before setupViewPager, which fills it with the four tabs.
     */
    private TabPagerAdapter pagerAdapter;
    private CircularImageView stationImage;

    private ImageView playPauseButton;
    /**
     * True while the station icon's rotation animation is running; isRotating reads it and
     * setPlaying writes it.
     */
    private boolean playing;

    private Station currentStation;
    private int currentTab = -1;
    private AppCompatEditText searchEditText;

    private ProgressBar progressBar;
    private Dialog exitDialog;
    /**
     * Last rating chosen in the rating dialog, written by the delayed handler just before it
     * decides between the store page and the thank-you toast.
     */
    private float rating;
    private AppUpdateManager updateManager;
    private MenuItem tabMenuItem;
    private FrameLayout adContainer;
    private AdView adView;
    private boolean adLoadRequested = false;
    /**
     * Menu item checked by the last onPageSelected call, so the next call can uncheck it; while it
     * is null, item 0 is unchecked instead.
     */
    private MenuItem selectedMenuItem;

    /**
     * Request code passed with both flexible and immediate update flows.
     */
    private static int updateRequestCode = 1991;
    private InstallStateUpdatedListener installStateListener;
    /**
     * Runs the delayed update checks; what is still waiting is dropped in onDestroy.
     */
    private final Handler updateHandler = new Handler();
    /**
     * Creates the update manager and its install listener, then asks for update info. The flow is
     * started only when the available version code is higher than the one saved in preferences.
     * The new code is saved before the flow starts, so each version is offered once: with 10 saved
     * and 12 available, 12 is saved and the flow starts; on the next check 12 < 12 is false and
     * nothing happens.
     */
    private void setupInAppUpdate() {

        updateManager = AppUpdateManagerFactory.create(this);

        // Create a listener to track request state updates.
        installStateListener = new InstallStateUpdatedListener() {
            // DOWNLOADED only shows the restart snackbar; the update is installed once the user
            // taps its action. After INSTALLED the listener removes itself.
            @Override
            public void onStateUpdate(InstallState state) {
                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    // After the update is downloaded, show a notification
                    // and request user confirmation to restart the app.
                    showRestartSnackbar();

                } else if (state.installStatus() == InstallStatus.INSTALLED) {
                    // Unregister the listener when the update is done.
                    updateManager.unregisterListener(this);
                }
            }
        };

        // Register the listener.
        updateManager.registerListener(installStateListener);

        // Check whether a newer version is available and start the update flow.
        updateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                onUpdateInfo((AppUpdateInfo) result);
            }

            // Both branches check that an update exists and what type is allowed, but the saved
            // version has already been updated, so a failed flow start is not retried for the same
            // version.
            public void onUpdateInfo(AppUpdateInfo appUpdateInfo) {
                // if saved version is less then new version
                if (AlarmPreferences.getSavedVersion(getApplicationContext()) < appUpdateInfo.availableVersionCode()){

                    // save new version
                    AlarmPreferences.saveVersion(getApplicationContext(), appUpdateInfo.availableVersionCode());

                    // If update is Available.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                        // A flexible update is tried first; an immediate one only when flexible is not allowed.
                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                            // Start a flexible update.
                            try {
                                // Flexible lets the user keep using the app while the update
                                // downloads; the install listener then reports DOWNLOADED.
                                updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, MainActivity.this, updateRequestCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                            // Start an immediate update.
                            try {
                                updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, MainActivity.this, updateRequestCode);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }
        });
    }

    /**
     * Turns the display width from pixels into density-independent units for an adaptive banner
     * whose width is the full screen.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // For example, 1080 pixels at density 2.75 gives 392 (the fraction is cut off by the int
        // cast).
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Must run after setContentView, since every view is looked up here; refreshPlayerState at its
     * end needs stationImage, playPauseButton and progressBar already set.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        bottomNavigationView = findViewById(R.id.id_bottom_navigation_view);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);

        viewPager = findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        setupViewPager();

        stationImage = findViewById(R.id.id_station_play_iv);
        playPauseButton = findViewById(R.id.id_station_play_pause_iv);
        progressBar = findViewById(R.id.id_player_progress);
        refreshPlayerState();

        searchEditText = toolbar.findViewById(R.id.toolbar_search_home_fragment);
        // TYPE_NULL keeps the soft keyboard from opening, so the field acts only as a button that
        // opens SearchStationActivity, either on focus or on click.
        searchEditText.setInputType(InputType.TYPE_NULL);

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    try {
                        Intent intent = new Intent(getApplicationContext(), SearchStationActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                    }

                }
            }
        });

        searchEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(MainActivity.this, SearchStationActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                }

            }
        });

        try {
            // Tapping the player area opens the full player screen without changing playback.
            findViewById(R.id.id_player_screen_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent playIntent = new Intent(getApplicationContext(), PlayerActivity.class);
                    startActivity(playIntent);
                }
            });
        } catch (Exception e) {
        }


        // Does nothing without a network (a toast is shown) or without a connected media
        // controller. While a station is playing, the tap pauses it. Otherwise it shows the
        // progress bar, sends play and opens PlayerActivity. The button icon is not changed here;
        // onPlaybackStateChanged does that when the new state arrives.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())){
                    if (isMediaConnected()) {
                        if (isStationPlaying()) {
                            // stop playing what's currently playing
                            MediaControllerCompat.getMediaController(MainActivity.this).getTransportControls().pause();
                        } else {
                            try {

                                if (progressBar!=null)
                                    progressBar.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                            }
                            // start playing new station
                            MediaControllerCompat.getMediaController(MainActivity.this).getTransportControls().play();
                            try {
                                Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
                                startActivity(intent);
                            } catch (Exception e) {
                            }

                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * The rotation state is the same flag as playing; there is no separate animation check.
     */
    private boolean isRotating() {
        return playing;
    }

    /**
     * Called once from the layout listener set in onCreate, after adView has been added to
     * adContainer. The container is made visible only once a banner has loaded.
     */
    private void loadBannerAd() {

        try {
            // Set the ad unit ID and set the ad size to the Views programmatically.
            adView.setAdUnitId("j3se05o");
            AdSize adSize = getAdSize();
            adView.setAdSize(adSize);

            // Create an ad request to load the adView with.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    Log.e("Ads", "Banner not Loaded");

                }

                @Override
                public void onAdLoaded() {
                    adContainer.setVisibility(View.VISIBLE);
                    Log.e("Ads", "Banner Loaded");

                }

                @Override
                public void onAdOpened() {

                }

            });
        } catch (Exception e) {
        }



    }

    /**
     * Loads the stored current station and shows its icon, with a default image until it loads or
     * when loading fails. An infinite five-second linear spin around the icon's centre starts only
     * when playback is reported and the icon is not already spinning. The spin stops only when
     * playback has ended and the flag says it was spinning, so repeated calls neither stack
     * animations nor reset the icon.
     */
    private void refreshPlayerState() {
        try {

        currentStation = AppApplication.getInstance().loadCurrentStation();

        // With no stored station yet there is nothing to show, and the rotation and button are
        // left as they are.
        if (currentStation == null) return;

        if (!TextUtils.isEmpty(currentStation.getIconUrl())) {
            ImageLoader.getInstance().loadImage(
                    currentStation.getIconUrl(), R.drawable.ic_play_default, stationImage);
        }
        if (isStationPlaying() && !isRotating()) {
            Animation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(5000);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setRepeatCount(Animation.INFINITE);
            stationImage.startAnimation(rotate);
            setPlaying(true);
        } else if (!isStationPlaying() && playing) {
            // Clearing the flag together with the animation lets a later playing state start a
            // fresh rotation.
            setPlaying(false);
            playPauseButton.setImageResource(R.drawable.ic_play_white_36dp);
            stationImage.clearAnimation();
        }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called from onCreate only while the exit prompt has not been answered. It builds the
     * full-screen, non-cancelable dialog without showing it; onBackPressed shows it later. Either
     * answer sets exitPromptAnswered on the application object, so later back presses send the
     * task to the background without a prompt.
     */
    private void showExitDialog() {
        try {
            if (!AppApplication.getInstance().exitPromptAnswered) {
                exitDialog = new Dialog(this);
                exitDialog.setContentView(R.layout.layout_exit_ad_dialog);


                if (exitDialog.getWindow() != null) {
                    exitDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Only the buttons can close the dialog: back presses and taps outside are
                    // ignored.
                    exitDialog.setCancelable(false);
                    exitDialog.setCanceledOnTouchOutside(false);
                }

                // The close button only hides the dialog; the prompt stays unanswered, so the next
                // back press shows it again.
                exitDialog.findViewById(R.id.closebtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (exitDialog != null && exitDialog.isShowing())
                            exitDialog.cancel();

                    }
                });

                exitDialog.findViewById(R.id.positive_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Setting exitPromptAnswered makes later back presses skip the dialog and go
                        // straight to moveTaskToBack.
                        AppApplication.getInstance().exitPromptAnswered = true;

                        if (exitDialog != null && exitDialog.isShowing())
                            exitDialog.cancel();

                        try {
                            // Keeps the activity alive in the background instead of finishing it;
                            // finishAffinity is used only if moving the task fails.
                            moveTaskToBack(true);
                        } catch (Exception e) {
                            ActivityCompat.finishAffinity(MainActivity.this);
                        }

                    }
                });

                // The negative answer also marks the prompt as answered and opens the rating
                // dialog instead of leaving the app.
                exitDialog.findViewById(R.id.negative_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppApplication.getInstance().exitPromptAnswered = true;
                        try {
                            if (exitDialog != null && exitDialog.isShowing())
                                exitDialog.cancel();

                            showRatingDialog();
                        } catch (Exception e) {
                        }

                    }
                });
            } else {
                // Reached when the prompt was answered between the check in onCreate and this
                // call; the app then goes to the background instead of building the dialog.
                try {
                    moveTaskToBack(true);
                } catch (Exception e) {
                    ActivityCompat.finishAffinity(MainActivity.this);
                }
            }
        }catch (Exception e) {
        }

    }

    /**
     * Stays on screen until the user acts on it; the RESTART action calls completeUpdate, which
     * installs the downloaded update and restarts the app.
     */
    private void showRestartSnackbar() {
        // Create a snackbar to notify the user that an update is ready to install.
        Snackbar snackbar = Snackbar.make(
                findViewById(R.id.id_bottom_navigation_view),
                "An update has just been downloaded.",
                Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("RESTART", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateManager.completeUpdate();
            }
        });
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.white_color));
        snackbar.show();
    }

    /**
     * Runs five seconds after each onResume, after the setupInAppUpdate posted earlier in
     * onCreate, so the manager usually exists already. It only looks for an update that was
     * downloaded while the app was away and offers the restart again.
     */
    private void checkForUpdates() {

        if (updateManager == null) {
            // Create a updateManager.
            updateManager = AppUpdateManagerFactory.create(this);
            // Register the listener.
            updateManager.registerListener(installStateListener);
        }
        // Check for updates; if one is already downloaded, show the restart snackbar.
        updateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                onUpdateInfo((AppUpdateInfo) result);
            }

            public void onUpdateInfo(AppUpdateInfo appUpdateInfo) {

                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {

                    showRestartSnackbar();
                }

            }
        });

    }

    /**
     * Only records the flag; callers start or clear the animation themselves.
     */
    private void setPlaying(boolean isPlaying) {
        playing = isPlaying;
    }

    /**
     * Tabs are added only while the adapter is empty, so calling this again refreshes the pager
     * instead of adding the four fragments twice. Tab order here fixes the page positions used by
     * onPageSelected and onNavigationItemSelected.
     */
    private void setupViewPager() {
        try {
            if (pagerAdapter.getCount() == 0) {
                pagerAdapter.addTab(new StationBrowseFragment(), R.string.tab_browse_categories);
                pagerAdapter.addTab(new RecommendedFragment(), R.string.tab_recommended);
                pagerAdapter.addTab(new FavoritesFragment(), R.string.tab_favorites);
                pagerAdapter.addTab(new TopFragment(), R.string.top);
            } else {
                pagerAdapter.notifyDataSetChanged();
            }
            viewPager.setAdapter(pagerAdapter);
            // A limit of 4 is more than the other three pages, so no tab fragment is destroyed
            // while swiping.
            viewPager.setOffscreenPageLimit(4);
            viewPager.setCurrentItem(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps each playback state to the mini player's look. Connecting and buffering hide the button
     * behind the progress bar. Playing shows the stop icon and calls refreshPlayerState to start
     * the rotation. Stopped, error and paused show the play icon and stop a running rotation.
     * Other states, such as none, change nothing.
     */
    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        if (state == null) {
            return;
        }
        int playState = state.getState();
        switch (playState) {
            // Stopped and error share one branch, so an error looks like a normal stop to the
            // user.
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_ERROR:
                try {
                    if (progressBar!=null)
                        progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                }
                playPauseButton.setVisibility(View.VISIBLE);
                playPauseButton.setImageResource(R.drawable.ic_play_white_36dp);
                playPauseButton.setSelected(false);
                if (isRotating()) {
                    setPlaying(false);
                    stationImage.clearAnimation();
                }
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                try {
                    if (progressBar!=null)
                        progressBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
                playPauseButton.setVisibility(View.GONE);
                break;
            case PlaybackStateCompat.STATE_CONNECTING:
                playPauseButton.setVisibility(View.GONE);
                try {
                    if (progressBar!=null)
                        progressBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                try {
                    if (progressBar!=null)
                        progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                }

                playPauseButton.setVisibility(View.VISIBLE);
                playPauseButton.setImageResource(R.drawable.ic_stop_white_36dp);
                playPauseButton.setSelected(true);
                // The station may have changed, so the icon is reloaded from the stored current
                // station before the rotation starts.
                refreshPlayerState();
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                try {
                    if (progressBar!=null)
                        progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                }
                playPauseButton.setVisibility(View.VISIBLE);
                playPauseButton.setImageResource(R.drawable.ic_play_white_36dp);
                playPauseButton.setSelected(false);
                if (isRotating()) {
                    setPlaying(false);
                    stationImage.clearAnimation();
                }
                break;
        }

    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    // Called when a page is selected; keeps the bottom navigation in step with the pager.
    @Override
    public void onPageSelected(int position) {
        // Menu index 2 is stored but never checked for a page: pages 0 to 3 map to menu items 0,
        // 1, 3 and 4.
        tabMenuItem = bottomNavigationView.getMenu().getItem(2);
        (selectedMenuItem == null ? bottomNavigationView.getMenu().getItem(0) : selectedMenuItem).setChecked(false);
        // Each case marks its menu item as checked by hand, because onNavigationItemSelected
        // returns false, which leaves the bottom bar without a selected item of its own. Calling
        // onNavigationItemSelected here sets the pager to the page it is already on.
        switch (position) {
            case 0:
                bottomNavigationView.setSelectedItemId(R.id.menu_countries);
                bottomNavigationView.getMenu().getItem(0).setChecked(true);
                onNavigationItemSelected(bottomNavigationView.getMenu().getItem(0));
                selectedMenuItem = bottomNavigationView.getMenu().getItem(0);
                break;
            case 1:
                bottomNavigationView.setSelectedItemId(R.id.menu_recent);
                bottomNavigationView.getMenu().getItem(1).setChecked(true);
                onNavigationItemSelected(bottomNavigationView.getMenu().getItem(1));
                selectedMenuItem = bottomNavigationView.getMenu().getItem(1);
                break;
            // Page 2 is the favorites tab, shown by menu item 3, not item 2.
            case 2:
                bottomNavigationView.setSelectedItemId(R.id.menu_favorites);
                bottomNavigationView.getMenu().getItem(3).setChecked(true);
                onNavigationItemSelected(bottomNavigationView.getMenu().getItem(3));
                selectedMenuItem = bottomNavigationView.getMenu().getItem(3);
                break;
            case 3:
                bottomNavigationView.setSelectedItemId(R.id.top);
                bottomNavigationView.getMenu().getItem(4).setChecked(true);
                onNavigationItemSelected(bottomNavigationView.getMenu().getItem(4));
                selectedMenuItem = bottomNavigationView.getMenu().getItem(4);
                break;
            default:
                break;
        }

    }

    /**
     * Shows a rating bar that acts on the rating itself, with no need to press submit; the submit
     * button and feedback field get no listener here. A rating of 3 or more logs the rating and
     * opens the store page, trying the store app first and the browser page second. A lower rating
     * only logs it and shows a thank-you toast. For example, 4 stars opens the store, while 2.5
     * stars gives the toast.
     */
    public void showRatingDialog() {

        try {
            final View dialogView = getLayoutInflater().inflate(R.layout.layout_rating_dialog, null, false);


            RotationRatingBar ratingBar = dialogView.findViewById(R.id.id_rate_now_rating_bar);

            Button btnSubmit = dialogView.findViewById(R.id.id_rating_submit);
            EditText feedback = dialogView.findViewById(R.id.id_feedback_edt);

            final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)

                    .setView(dialogView)

                    .create();

            ratingBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // Belongs to this dialog only, so clearing it cannot drop other posted work such as
            // the update checks.
            final Handler ratingHandler = new Handler();
            ratingBar.setOnRatingChangeListener(new RatingBarView.OnRatingChangeListener() {
                @Override
                public void onRatingChanged(RatingBarView ratingBar, final float rating, boolean fromUser) {

                    try {
                        // Each rating change replaces the run still pending, so only the last one
                        // is handled, 400 ms later, after the dialog has had time to show it.
                        ratingHandler.removeCallbacksAndMessages(null);
                        ratingHandler.postDelayed(new Runnable() {
                            @Override

                            public void run() {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                }

                                MainActivity.this.rating = rating;
                                try {
                                    AnalyticsTracker.getInstance().logRating(String.valueOf(MainActivity.this.rating));
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                // The limit is inclusive: exactly 3 stars still goes to the store.
                                if (MainActivity.this.rating >= 3) {
                                    try {
                                        AnalyticsTracker.getInstance().logRatingGooglePlay(String.valueOf(MainActivity.this.rating));
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    try {
                                        // Restricting the intent to the store app makes
                                        // startActivity throw when that app is missing, and the
                                        // catch below then opens the web page.
                                        Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zenvotor.fmradio.radiotuner.radiostation.amradio"));
                                        playStoreIntent.setPackage("com.android.vending");
                                        startActivity(playStoreIntent);
                                        Toast.makeText(MainActivity.this, R.string.rate_now_toast_message, Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                        // Play Store app not available: fall back to the web page.
                                        try {
                                            AnalyticsTracker.getInstance().logRatingOnBrowser(String.valueOf(MainActivity.this.rating));
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zenvotor.fmradio.radiotuner.radiostation.amradio"));
                                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(browserIntent);
                                        Toast.makeText(MainActivity.this, R.string.rate_now_toast_message, Toast.LENGTH_LONG).show();
                                    }

                                } else {
                                    Toast.makeText(MainActivity.this, "Thank you for taking the time to provide a rating", Toast.LENGTH_LONG).show();
                                }
                            }
                        }, 400);

                    } catch (Exception e) {

                    }

                }
            });
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes the touch on first, then hides the soft keyboard when a finger lifts outside the text
     * field that had focus before the event. The touch is turned into the field's parent
     * coordinates: a field at screen x 100 with left 20, touched at raw x 50, gives 50 + 20 - 100
     * = -30, which is left of 20 and so outside.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {

            // Focus is read before dispatch; the check below reads it again, since the touch may
            // have moved it.
            View view = getCurrentFocus();
            boolean ret = super.dispatchTouchEvent(event);

            // Hide the keyboard when the user taps outside the focused text field.
            if (view instanceof EditText) {
                View w = getCurrentFocus();
                int scrcoords[] = new int[2];
                w.getLocationOnScreen(scrcoords);
                float x = event.getRawX() + w.getLeft() - scrcoords[0];
                float y = event.getRawY() + w.getTop() - scrcoords[1];

                // The left and right edges use < and >=, but the bottom edge uses >, so a touch
                // exactly on the bottom edge counts as inside.
                if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                    }

                }
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    // Called when the pager's scroll state changes.
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Every branch returns false, so the bottom bar never marks a selection itself; onPageSelected
     * does the checking. The more item opens MoreActivity and leaves the pager where it was.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_countries:
                viewPager.setCurrentItem(0);
                return false;
            case R.id.menu_recent:
                viewPager.setCurrentItem(1);
                return false;
            case R.id.top:
                viewPager.setCurrentItem(3);
                return false;

            case R.id.menu_favorites:
                viewPager.setCurrentItem(2);
                return false;
            case R.id.menu_more:
                startActivity(new Intent(this, MoreActivity.class));
                return false;
            default:
                return false;
        }
    }

    /**
     * While the prompt is unanswered, a back press only shows the exit dialog built in onCreate
     * and never closes the screen. After an answer, the task is moved to the background.
     */
    @Override
    public void onBackPressed() {


        try {
            if (!AppApplication.getInstance().exitPromptAnswered) {
                // Null only if building the dialog failed, in which case the back press does
                // nothing.
                if (exitDialog != null) {
                    if (!exitDialog.isShowing())
                        exitDialog.show();
                }
            } else {
                try {
                    moveTaskToBack(true);
                } catch (Exception e) {
                    ActivityCompat.finishAffinity(MainActivity.this);
                }
            }
        }catch (Exception e) {
        }

    }

    /**
     * Keeps two parallel lists, fragments and titles, in which index i holds the fragment and
     * title of page i. addTab is the only way to fill them, so the lists always have the same
     * length.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        private final List fragments = new ArrayList();
        private final List titles = new ArrayList();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Number of tabs.
        @Override
        public int getCount() {
            return fragments.size();
        }

        // Title of the tab at the given position.
        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) titles.get(position);
        }

        // Fragment of the tab at the given position.
        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        /**
         * Resolves the title at once through the activity's resources and appends both values at
         * the same index.
         */
        public void addTab(Fragment fragment, int titleResId) {
            fragments.add(fragment);
            titles.add(getString(titleResId));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied after super.onCreate but before setContentView, so the inflated views use the
        // dark or light style from the default night mode.
        setTheme(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES ? R.style.darkTheme : R.style.AppTheme);

        setContentView(R.layout.activity_main);
        initViews();
        // On a first start no station is stored: the server's default one becomes current.
        if (AppApplication.getInstance().loadCurrentStation() == null) {
            new CurrentStationLoader();
        }
        try {
            // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that,
            // notificationPermissionGranted is left as it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // The result is not handled here; the flag is set to false at once and is not
                    // set again when the user grants the permission.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
                    AppApplication.getInstance().notificationPermissionGranted = false;
                } else {
                    AppApplication.getInstance().notificationPermissionGranted = true;
                }

            }
        } catch (Exception e) {
        }
        // after 5 second
        updateHandler.postDelayed(() -> setupInAppUpdate(),5*1000);

        // The exit dialog is only built here, not shown, and a back press shows it.
        if (!AppApplication.getInstance().exitPromptAnswered) {
            showExitDialog();
        }

        // The banner view is created in code and added to its container before layout, so
        // loadBannerAd has a view to fill.
        adContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adContainer.addView(adView);
        // The layout listener can fire many times, but adLoadRequested makes sure only the first
        // call loads an ad. The listener stays registered afterwards.
        adContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!adLoadRequested) {
                            adLoadRequested = true;
                            loadBannerAd();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on every resume so this screen receives playback state changes again.
            registerPlaybackCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // after 5 seconds
        updateHandler.postDelayed(() -> checkForUpdates(),5*1000);
    }

    @Override
    protected void onDestroy() {
        // The update listener must not outlive this screen, e.g. across a rotation.
        updateHandler.removeCallbacksAndMessages(null);
        // Both can still be null when the screen closes within the five-second delay, before
        // setupInAppUpdate has run.
        if (updateManager != null && installStateListener != null) {
            updateManager.unregisterListener(installStateListener);
        }
        super.onDestroy();
    }

}
