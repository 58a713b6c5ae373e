/*
 * Base for screens that control playback through MusicService. onStart connects a
 * MediaBrowserCompat. Once connected, a MediaControllerCompat is built from the session token, set
 * on the activity and watched. Every state or metadata change is passed to the registered
 * PlaybackCallbacks, and each state change is also stored in AppApplication. onStop unregisters
 * the controller callback and disconnects. The readiness checks all reduce to whether the browser
 * is connected.
 */
package base;

import android.content.ComponentName;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.media.service.MusicService;

import java.util.ArrayList;
import java.util.List;

import app.player.FavoriteListener;
import playback.PlaybackCallback;

/**
 * Every screen that plays: connects to MusicService while started, sets the media controller on
 * the activity and forwards the controller's state and metadata to the registered callbacks.
 */
public abstract class PlayerHost extends AppCompatActivity {

    /**
     * Holds no duplicates, because registerPlaybackCallback checks before adding.
     */
    private final List<PlaybackCallback> playbackCallbacks = new ArrayList<>();

    private MediaBrowserCompat mediaBrowser;

    private MediaControllerCompat mediaController;

    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // The application keeps the latest state, so it can be read from outside this
            // activity.
            AppApplication.getInstance().setPlaybackState(state);
            // Iterating a copy lets a callback register another one during dispatch without a
            // ConcurrentModificationException.
            for (PlaybackCallback callback : new ArrayList<>(playbackCallbacks)) {
                callback.onPlaybackStateChanged(state);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            for (PlaybackCallback callback : new ArrayList<>(playbackCallbacks)) {
                callback.onMetadataChanged(metadata);
            }
        }
    };

    private final MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            mediaController = new MediaControllerCompat(PlayerHost.this, mediaBrowser.getSessionToken());
            // Setting it on the activity lets MediaControllerCompat.getMediaController(this)
            // return the same controller.
            MediaControllerCompat.setMediaController(PlayerHost.this, mediaController);
            mediaController.registerCallback(controllerCallback);
            // These replay the current state and metadata, so callbacks are updated at once
            // instead of waiting for the next change.
            if (mediaController.getPlaybackState() != null) {
                controllerCallback.onPlaybackStateChanged(mediaController.getPlaybackState());
            }
            if (mediaController.getMetadata() != null) {
                controllerCallback.onMetadataChanged(mediaController.getMetadata());
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // The browser is created once and reused across every start/stop cycle.
        if (mediaBrowser == null) {
            mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, MusicService.class), connectionCallback, null);
        }
        if (!mediaBrowser.isConnected()) {
            mediaBrowser.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mediaController != null) {
            // mediaController is null if the connection never completed.
            mediaController.unregisterCallback(controllerCallback);
        }
        mediaBrowser.disconnect();
    }

    public void registerPlaybackCallback(PlaybackCallback callback) {
        // Adding the same callback twice has no effect, so it is notified once.
        if (!playbackCallbacks.contains(callback)) {
            playbackCallbacks.add(callback);
        }
    }

    public void addFavoriteListener(FavoriteListener listener) {
        // The application holds a single listener, so this replaces any earlier one.
        AppApplication.getInstance().setFavoriteListener(listener);
    }

    /** Connected to MusicService with the media controller set on this activity. */
    public boolean isMediaConnected() {
        return mediaBrowser != null && mediaBrowser.isConnected();
    }

    public boolean isMediaControllerReady() {
        return isMediaConnected();
    }

    public boolean isPlayerReady() {
        return isMediaConnected();
    }

    public boolean isReady() {
        return isMediaConnected();
    }

    public boolean isPlayerConnected() {
        return isMediaConnected();
    }

    public boolean isPlayerAvailable() {
        return isMediaConnected();
    }

    public boolean isBound() {
        return isMediaConnected();
    }

    /** Playing, buffering or connecting: the states in which Stop is offered. */
    public boolean isPlaying() {
        // Before the first connection there is no controller, so this reports false.
        PlaybackStateCompat state = mediaController != null ? mediaController.getPlaybackState() : null;
        if (state == null) {
            return false;
        }
        int stateCode = state.getState();
        // For example, STATE_PAUSED, STATE_STOPPED and STATE_ERROR all give false.
        return stateCode == PlaybackStateCompat.STATE_PLAYING || stateCode == PlaybackStateCompat.STATE_BUFFERING
                || stateCode == PlaybackStateCompat.STATE_CONNECTING;
    }

    public boolean isStationPlaying() {
        return isPlaying();
    }
}
