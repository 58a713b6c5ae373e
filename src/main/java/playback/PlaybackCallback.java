/*
 * Pairs the two notifications a screen needs from playback, the new PlaybackStateCompat and the
 * new MediaMetadataCompat, in one interface.
 */
package playback;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

/**
 * Receives the media controller's state and metadata changes, forwarded by PlayerHost to every
 * registered callback.
 */
public interface PlaybackCallback {
    void onPlaybackStateChanged(PlaybackStateCompat state);

    void onMetadataChanged(MediaMetadataCompat metadata);
}
