/*
 * Keeps the player's control calls apart from its callbacks. The caller registers a
 * PlayerListener, then plays or stops stations and polls the three state queries.
 */
package player;

import android.support.v4.media.MediaMetadataCompat;

import app.model.Station;

/**
 * The stream player PlaybackController drives; it reports its states back through PlayerListener.
 */
public interface MusicPlayer {

    void setListener(PlayerListener listener);

    boolean isPlaying();

    boolean isPreparing();

    boolean isReady();

    void playStation(Station station);

    void stop(boolean keepNotification, boolean endService);

    interface PlayerListener {
        /**
         * In SessionCallback, state is a PlaybackStateCompat constant, and errorResourceId is -1
         * outside STATE_ERROR.
         */
        void onPlaybackStateChanged(int state, boolean canProcessNext, boolean fromUser, int errorResourceId);

        void onMetadataChanged(MediaMetadataCompat metadata);

        void onPlayerReset();

        void onPlayerError(String error);
    }
}
