/*
 * Runs a compact playback bar that shows the current station's name, a status or track line, a
 * station image that spins while playing, a play/stop button, a favorite star and a buffering
 * spinner. onCreateView looks up the views. onActivityCreated wires the two buttons and fills the
 * bar from the station that AppApplication loads. onResume registers the fragment with the host
 * activity (cast to PlayerHost) and with AppApplication, so it receives playback-state, metadata
 * and favorite callbacks. Each of those callbacks checks isAdded() before redrawing the shared
 * views. The animating flag keeps the rotation from restarting, and refreshPending makes the first
 * state callback after resuming re-read favorite status from StationDatabase.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.PlayerActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import app.storage.AlarmPreferences;
import utils.ImageLoader;
import utils.NetworkUtils;
import playback.PlaybackCallback;
import app.player.FavoriteListener;
import app.model.Station;
import base.PlayerHost;
import app.database.StationDatabase;

/**
 * Acts as its own click listener for both buttons, with onClick choosing by view id. It also acts
 * as the playback and favorite observer once onResume() registers it.
 */
public class MiniPlayerFragment
        extends Fragment
        implements PlaybackCallback, View.OnClickListener, FavoriteListener {

    /**
     * Maps a playback state to the button icon, spinner, text and rotation. For ERROR, STOPPED and
     * PAUSED the text comes from the error code: 1232 picks the not-available string and 1231 the
     * connectivity string. Any other code shows AppApplication.pendingQuery or the stopped string.
     * Example: STATE_PAUSED with code 1231 shows the play icon and the connectivity text, hides
     * the spinner and stops a running rotation.
     */
    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        boolean isAttached = isAdded();
        // Each of these three early cases leaves every view untouched.
        if (!isAttached) {
        } else if (state == null) {
        } else if (state.getState() == PlaybackStateCompat.STATE_NONE)  {
        } else {
            // When a new stream starts connecting, favorite status is re-read.
            // refreshPending forces one extra re-read after onResume(), and clearing it keeps that to
            // one re-read per call of onResume().
            if ((state.getState() == PlaybackStateCompat.STATE_CONNECTING) || (this.refreshPending)) {
                updateFavoriteState();
                this.refreshPending = false;
            }
           // Read once so that every branch compares the same code. Only ERROR, STOPPED and PAUSED
           // use it.
           int errorCode = state.getErrorCode();

            switch (state.getState()) {
                // Error, stopped and paused all show the play icon with the button unselected,
                // hide the spinner and bring the text line back.
                case PlaybackStateCompat.STATE_ERROR:
                    this.progressBar.setVisibility(View.GONE);
                    this.songDataText.setVisibility(View.VISIBLE);
                    this.playStateButton.setImageResource(R.drawable.ic_play_white_circle);
                    this.playStateButton.setSelected(false);

                    if (errorCode == 1232) {
                        this.songDataText.setText(getString(R.string.notification_not_available));
                    }else if (errorCode == 1231) {
                        this.songDataText.setText(getString(R.string.auto_internet_connectivity_error_message));
                    } else {
                        // Any pendingQuery other than the empty string, null included, is shown in
                        // place of the stopped text.
                        if( !"".equals(AppApplication.pendingQuery) ) {
                            this.songDataText.setText(AppApplication.pendingQuery);
                        } else {
                            this.songDataText.setText(getString(R.string.notification_stopped));
                        }
                    }
                    // Clearing the animation and the flag together keeps animating in step with
                    // the view, so a later PLAYING starts a fresh rotation.
                    if (!isAnimating()) {
                        break;
                    }
                    stationImage.clearAnimation();
                    setAnimating(false);
                    break;
                case PlaybackStateCompat.STATE_STOPPED:
                    // Only this case is wrapped in try. An exception is printed and the rest of
                    // the case is skipped.
                    try {
                        this.songDataText.setVisibility(View.VISIBLE);
                        this.progressBar.setVisibility(View.GONE);
                        this.playStateButton.setImageResource(R.drawable.ic_play_white_circle);
                        this.playStateButton.setSelected(false);
                        if (errorCode == 1232) {
                            this.songDataText.setText(getString(R.string.notification_not_available));
                        }else if (errorCode == 1231) {
                            this.songDataText.setText(getString(R.string.auto_internet_connectivity_error_message));
                        }else {
                            if( !"".equals(AppApplication.pendingQuery) ) {
                                this.songDataText.setText(AppApplication.pendingQuery);
                            } else {
                                this.songDataText.setText(getString(R.string.notification_stopped));
                            }
                        }
                        if (isAnimating()) {
                            stationImage.clearAnimation();
                            setAnimating(false);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    this.songDataText.setVisibility(View.VISIBLE);
                    this.progressBar.setVisibility(View.GONE);
                    this.playStateButton.setImageResource(R.drawable.ic_play_white_circle);
                    this.playStateButton.setSelected(false);
                    if (errorCode == 1232) {
                        this.songDataText.setText(getString(R.string.notification_not_available));
                    }else if (errorCode == 1231) {
                        this.songDataText.setText(getString(R.string.auto_internet_connectivity_error_message));
                    } else {
                        if( !"".equals(AppApplication.pendingQuery) ) {
                            this.songDataText.setText(AppApplication.pendingQuery);
                        } else {
                            this.songDataText.setText(getString(R.string.notification_stopped));
                        }
                    }
                    if (!isAnimating()) {
                        break;
                    }
                    stationImage.clearAnimation();
                    setAnimating(false);
                    break;
                case PlaybackStateCompat.STATE_PLAYING:
                    this.songDataText.setVisibility(View.VISIBLE);
                    this.progressBar.setVisibility(View.GONE);
                    this.playStateButton.setImageResource(R.drawable.ic_stop_white_circle);
                    this.playStateButton.setSelected(true);
                    // Called on every PLAYING callback, not just the first, because it sits
                    // outside the animating check.
                    AppApplication.getInstance().onPlaybackStarted();
                    // The flag stops a repeated PLAYING callback from restarting the rotation from
                    // 0 degrees.
                    if (!isAnimating()) {
                        setAnimating(true);
                        // Pivots of 0.5F relative to the image itself turn the
                        // image about its own centre. One full turn takes 5000 ms, which is 72
                        // degrees per second at a linear rate, repeated
                        // forever.
                        Animation animation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                        animation.setDuration(5000L);
                        animation.setInterpolator(new LinearInterpolator());
                        animation.setRepeatCount(Animation.INFINITE);
                        this.stationImage.startAnimation(animation);
                    }
                    break;
                case PlaybackStateCompat.STATE_CONNECTING:
                    // Connecting resets the image to the default drawable. refreshStationInfo()
                    // and bindStation() are the paths here that load the station's own image
                    // again.
                    stationImage.setImageResource( R.drawable.ic_station_default);
                    // falls through to the buffering handling
                case PlaybackStateCompat.STATE_BUFFERING:
                    // Connecting and buffering both show the stop icon, selected, and replace the
                    // text line with the spinner.
                    this.playStateButton.setImageResource(R.drawable.ic_stop_white_circle);
                    this.playStateButton.setSelected(true);
                    this.progressBar.setVisibility(View.VISIBLE);
                    this.songDataText.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Runs after onCreateView, so the view fields are already set. The button starts at the play
     * icon and the star starts empty, and bindStation() may then overwrite the star from the
     * loaded station.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        boolean isAttached = isAdded();
        if (!isAttached) {}
        else {
            // A TextView scrolls a marquee-ellipsized line only while it is selected.
            this.songDataText.setSelected(true);
            this.favoriteButton.setOnClickListener(this);
            this.playStateButton.setOnClickListener(this);
            this.playStateButton.setImageResource(R.drawable.ic_play_white_circle);
            this.favoriteButton.setImageResource(R.drawable.star);
            bindStation();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Redraws from metadata, but takes the state and error code from AppApplication rather than
     * from a PlaybackStateCompat argument. The text therefore follows the values the application
     * last recorded.
     */
    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        boolean isAttached = isAdded();
        if (!isAttached) {}
        else {
            int playbackState = AppApplication.getInstance().getPlaybackStateCode();
            int errorCode = AppApplication.getInstance().getPlaybackErrorCode();
            // Null metadata only refreshes the star from isCurrentStationFavorite(). Any exception
            // there is ignored, and nothing else is redrawn.
            if (metadata == null) {
                try {
                    if ( AppApplication.getInstance().isCurrentStationFavorite() ) {
                        this.favoriteButton.setSelected(true);
                        this.favoriteButton.setImageResource(R.drawable.star1);
                    } else {
                        this.favoriteButton.setImageResource(R.drawable.star);
                        this.favoriteButton.setSelected(false);
                    }
                } catch (Exception e) {}
                return;
            }
            // STATE_NONE returns before refreshStationInfo(), so nothing is redrawn.
            if (playbackState == PlaybackStateCompat.STATE_NONE) {
                return;
            }
            // This writes the station description first. The branches below overwrite it for
            // connecting, error, playing, paused and stopped, and any other state keeps the description.
            refreshStationInfo();
            switch (playbackState)
            { default:
                return;
            // Connecting replaces the description just written with the connecting text.
            case PlaybackStateCompat.STATE_CONNECTING:
                songDataText.setText(getString(R.string.notification_connecting));
                return;
            // Unlike the error branch of onPlaybackStateChanged, this one never consults
            // pendingQuery.
            case PlaybackStateCompat.STATE_ERROR:
                if (errorCode == 1232) {
                    songDataText.setText(getString(R.string.notification_not_available));
                } else if (errorCode == 1231) {
                    songDataText.setText(getString(R.string.auto_internet_connectivity_error_message));
                } else {
                    songDataText.setText(getString(R.string.notification_stopped));
                }
                return;
            case PlaybackStateCompat.STATE_PLAYING:
                try {
                    // These are the string keys MediaMetadataCompat uses for artist and display
                    // subtitle. The artist is used whenever its key is present, and the subtitle
                    // otherwise.
                    if (metadata.containsKey("android.media.metadata.ARTIST")) {
                        this.songDataText.setText(metadata.getString("android.media.metadata.ARTIST"));
                        return;
                    }
                    this.songDataText.setText(metadata.getString("android.media.metadata.DISPLAY_SUBTITLE"));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case PlaybackStateCompat.STATE_PAUSED:
                // Paused checks the error code first and falls back to pendingQuery, the same
                // order onPlaybackStateChanged uses.
                if (errorCode == 1232) {
                    songDataText.setText(getString(R.string.notification_not_available));
                } else if (errorCode == 1231) {
                    songDataText.setText(getString(R.string.auto_internet_connectivity_error_message));
                } else {
                    if( !"".equals(AppApplication.pendingQuery) ) {
                        this.songDataText.setText(AppApplication.pendingQuery);
                    } else {
                        songDataText.setText(getString(R.string.notification_stopped));
                    }
                }
                    return;
            // STATE_STOPPED does not look at the error code. It shows only the pending query or the
            // stopped text.
            case PlaybackStateCompat.STATE_STOPPED:
                    try
                    {
                        if( !"".equals(AppApplication.pendingQuery) ) {
                            this.songDataText.setText(AppApplication.pendingQuery);
                        }
                        else
                        {
                            songDataText.setText(getString(R.string.notification_stopped));
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
            }
        }
    }

    /**
     * Inflates the layout without attaching it, since the container adds it, and caches each view
     * in a field. The callbacks reach these fields only after onResume() registers the fragment,
     * which comes after this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mini_player, container, false);
        this.stationNameText = ((TextView) view.findViewById(R.id.mini_player_text_station_name));
        this.songDataText = ((TextView) view.findViewById(R.id.mini_player_text_song_data));
        this.stationImage = (CircleImageView) view.findViewById(R.id.mini_player_station_image);
        this.playStateButton = ((ImageButton) view.findViewById(R.id.mini_player_button_play_state));
        this.favoriteButton = ((ImageButton) view.findViewById(R.id.mini_player_button_favorite));
        this.progressBar = ((ProgressBar) view.findViewById(R.id.mini_player_progress_bar));
        // A tap opens the full player only when a station is loaded and the host reports playing;
        // otherwise it does nothing. The object from getActivity() is cast to PlayerHost, so it must
        // implement that interface or the cast throws.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean isAttached = MiniPlayerFragment.this.isAdded();
                if ((isAttached) && (MiniPlayerFragment.this.currentStation != null)) {
                    // Whether playback is running is asked of the host, not of any state kept in
                    // this fragment.
                    if (((PlayerHost) MiniPlayerFragment.this.getActivity()).isPlaying()) {
                        // The intent carries only the target class and no extras.
                        final Intent intent = new Intent(MiniPlayerFragment.this.getActivity(), PlayerActivity.class);
                        try {
                            // Shared-element transition on the station image under the name
                            // "IMAGE". The receiving view needs the same transition name for the
                            // image to animate across. If building the options throws, the code
                            // falls back to startActivity() with the intent alone.
                            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(MiniPlayerFragment.this.getActivity(),
                                    MiniPlayerFragment.this.stationImage, "IMAGE");
                            MiniPlayerFragment.this.startActivity(intent, options.toBundle());
                        } catch (Exception e) {
                            MiniPlayerFragment.this.startActivity(intent);
                        }
                    }
                }
            }
        });
        // The station name repeats the bar's handler, so a tap on it opens the player under the
        // same conditions.
        this.stationNameText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean isAttached = MiniPlayerFragment.this.isAdded();
                if ((isAttached) && (MiniPlayerFragment.this.currentStation != null)) {
                    if (((PlayerHost) MiniPlayerFragment.this.getActivity()).isPlaying()) {
                        final Intent intent = new Intent(MiniPlayerFragment.this.getActivity(), PlayerActivity.class);
                        try {
                            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(MiniPlayerFragment.this.getActivity(),
                                    MiniPlayerFragment.this.stationImage, "IMAGE");
                            MiniPlayerFragment.this.startActivity(intent, options.toBundle());
                        } catch (Exception e) {
                            MiniPlayerFragment.this.startActivity(intent);
                        }
                    }
                }
            }
        });
        return view;
    }

    /**
     * Handles both buttons by id. Play/stop acts only when the device is online and the host is
     * bound: it pauses when the host reports playing and plays otherwise. When offline it shows a
     * toast.
     */
    @Override
    public void onClick(View v) {
        boolean isAttached = isAdded();
        if (!isAttached) {}
        else {
            switch (v.getId()) {
                case R.id.mini_player_button_play_state:
                    if (NetworkUtils.isOnline(getActivity())) {
                        // When online but not bound, the case breaks with no action and no
                        // message.
                        if (((PlayerHost) getActivity()).isBound()) {
                            if (((PlayerHost) getActivity()).isPlaying()) {
                                // The icon is not changed here. Only the state callbacks update
                                // it.
                                MediaControllerCompat.getMediaController(getActivity())
                                        .getTransportControls()
                                        .pause();
                                return;
                            }
                            MediaControllerCompat.getMediaController(getActivity())
                                    .getTransportControls()
                                    .play();
                            return;
                        }
                    } else
                    {
                        Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // A selected star means the station is a favorite, so the tap removes it, and a
                // false return from removeCurrentFavorite() leaves the star as it is. An
                // unselected star adds the station, and the star turns on only when
                // addCurrentToFavorites() returns true. Both values of AlarmPreferences.isEnabled
                // lead to these same steps.
                case R.id.mini_player_button_favorite:
                    boolean enabled = AlarmPreferences.isEnabled(getActivity());
                    if (!enabled) {
                        if (favoriteButton.isSelected()) {
                            if (!AppApplication.getInstance().removeCurrentFavorite()) {
                                return;
                            }
                            favoriteButton.setImageResource(R.drawable.star);
                            // Undoes any tint that updateFavoriteState() set. The add path below
                            // sets no tint.
                            favoriteButton.clearColorFilter();
                            favoriteButton.setSelected(false);
                            return;
                        }
                    } else {
                        if (favoriteButton.isSelected()) {
                            if (!AppApplication.getInstance().removeCurrentFavorite()) {
                                return;
                            }
                            favoriteButton.setImageResource(R.drawable.star);
                            favoriteButton.clearColorFilter();
                            favoriteButton.setSelected(false);
                            return;
                        }
                    }
                    if (!AppApplication.getInstance().addCurrentToFavorites()) {
                        return;
                    }
                    favoriteButton.setImageResource(R.drawable.star1);
                    favoriteButton.setSelected(true);
                    return;
            }
        }
    }

    /**
     * Carries favorite changes from elsewhere into the star by swapping its image and selection.
     * Unlike updateFavoriteState(), it leaves any colour filter in place.
     */
    @Override
    public void onFavoriteChanged(boolean isFavorite) {
        boolean isAttached = isAdded();
        if (!isAttached) {}
        else if (isFavorite) {
            this.favoriteButton.setSelected(true);
            this.favoriteButton.setImageResource(R.drawable.star1);
        } else {
            this.favoriteButton.setImageResource(R.drawable.star);
            this.favoriteButton.setSelected(false);
        }
    }

    @Override
    public void onResume() {
        // Registration needs getActivity() to be a PlayerHost, the same cast the click handlers
        // make.
        super.onResume();
        // Makes the next playback-state callback re-read favorite status from the database.
        // Registration happens on every call of onResume().
        this.refreshPending = true;
        ((PlayerHost) getActivity()).addFavoriteListener(this);
        ((PlayerHost) getActivity()).registerPlaybackCallback(this);
        // AppApplication also holds this fragment as its favorite listener, besides the host's
        // registration.
        AppApplication.getInstance().setFavoriteListener(this);
    }

    /**
     * Mirrors whether the rotation is running on stationImage. It is changed only alongside
     * startAnimation and clearAnimation.
     */
    private boolean animating;
    private ImageButton favoriteButton;
    /**
     * Set by bindStation() and refreshStationInfo(). The bar's tap handlers do nothing while it is
     * null.
     */
    private Station currentStation;
    private ImageButton playStateButton;
    private ProgressBar progressBar;
    /**
     * Starts true. onResume() sets it again, and onPlaybackStateChanged clears it after one
     * re-read.
     */
    private boolean refreshPending = true;
    /**
     * Created on first use in updateFavoriteState(), then opened and closed around each query.
     */
    private StationDatabase favoritesDatabase;
    private CircleImageView stationImage;
    private TextView stationNameText;
    private TextView songDataText;

    private boolean isAnimating() {
        return this.animating;
    }

    private void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /**
     * Fills the bar from AppApplication's current station and returns with nothing changed when
     * none is loaded. The description is written even when empty. The image loads only for a
     * non-empty URL, so an empty URL leaves whatever image the view already shows. An exception is
     * printed and the remaining steps are skipped.
     */
    private void bindStation() {
        try {

            currentStation = AppApplication.getInstance().loadCurrentStation();
            if (currentStation == null) {
                return;
            }

            this.stationNameText.setText(this.currentStation.getName());
            this.songDataText.setText(this.currentStation.getDescription());
            this.playStateButton.setSelected(false);
            if (!TextUtils.isEmpty(this.currentStation.getImageUrl())) {
                loadStationImage(this.currentStation.getImageUrl());
            }
            boolean favorite = AppApplication.getInstance().isCurrentStationFavorite();
            if ( favorite == true) {
                favoriteButton.setSelected(true);
                favoriteButton.setImageResource(R.drawable.star1);
            } else {
                favoriteButton.setImageResource(R.drawable.star);
                favoriteButton.setSelected(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes ic_station_default to ImageLoader along with the URL and the target view. Errors are
     * printed, not thrown.
     */
    private void loadStationImage(String imageUrl) {
        try {
            ImageLoader.getInstance()
                    .load(imageUrl, R.drawable.ic_station_default, this.stationImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the current station and redraws its name and image. Unlike bindStation(), it keeps
     * the existing text when the description is empty and shows the default image when the URL is
     * empty. A null station changes nothing except currentStation.
     */
    private void refreshStationInfo() {
        try {

            currentStation = AppApplication.getInstance().loadCurrentStation();

            if (this.currentStation != null) {
                this.stationNameText.setText(this.currentStation.getName());
                if (!TextUtils.isEmpty(this.currentStation.getDescription())) {
                    this.songDataText.setText(this.currentStation.getDescription());
                }
                if (TextUtils.isEmpty(this.currentStation.getImageUrl())) {
                    this.stationImage.setImageResource(R.drawable.ic_station_default);
                } else {
                    ImageLoader.getInstance()
                            .load(this.currentStation.getImageUrl(), R.drawable.ic_station_default, this.stationImage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides the favorite mark by looking up the current station's URL in StationDatabase. A null
     * station or an empty URL returns with no change. The database is opened and closed within
     * each call rather than kept open between calls.
     */
    private void updateFavoriteState() {
        try {
            Station station = AppApplication.getInstance().loadCurrentStation();
            if ((station == null) || (TextUtils.isEmpty(station.getUrl()))) {
                return;
            }

            if (this.favoritesDatabase == null) {
                this.favoritesDatabase = new StationDatabase(getActivity());
            }
            this.favoritesDatabase.open();

            // Example: a station whose URL is stored as a favorite gives isFav true, so the button
            // becomes selected and gets the favorite colour.
            final boolean isFav = this.favoritesDatabase.isFavorite(station.getUrl());
            this.favoritesDatabase.close();
            if (isAdded()) {
                // The UI update is posted to the UI thread, and isAdded() is checked again inside the
                // runnable because the runnable may run later. This path marks the favorite with a
                // colour filter rather than by swapping the star image.
                getActivity().runOnUiThread( new Runnable() {
                    public void run() {
                        try {
                            if (MiniPlayerFragment.this.isAdded()) {
                                if (isFav) {
                                    MiniPlayerFragment.this.favoriteButton.setSelected(true);
                                    MiniPlayerFragment.this.favoriteButton.setColorFilter(
                                            ContextCompat.getColor(MiniPlayerFragment.this.getActivity(),
                                                    R.color.favorite_selected_color));
                                } else {
                                    // The non-favorite path tints the button with the default
                                    // colour instead of clearing the filter.
                                    MiniPlayerFragment.this.favoriteButton.setColorFilter(
                                    ContextCompat.getColor(MiniPlayerFragment.this.getActivity(),
                                                            R.color.mini_player_button_default_color));
                                    MiniPlayerFragment.this.favoriteButton.setSelected(false);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
