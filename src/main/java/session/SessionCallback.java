/*
 * Wraps one MediaPlayer at a time. playStation releases any previous player, publishes the
 * station's metadata, then prepares the stream asynchronously, and the MediaPlayer callbacks drive
 * the later states. Every state passes through report, which stores it for isPlaying and
 * isPreparing and tells the listener. setListener must therefore come before playStation or stop.
 */
package session;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import app.model.Station;
import player.MusicPlayer;

/**
 * Plays a station's stream URL with android.media.MediaPlayer and reports CONNECTING, BUFFERING,
 * PLAYING, STOPPED and ERROR (error 1232: stream not available) to its listener.
 */
public class SessionCallback implements MusicPlayer {

    private final Context context;

    private PlayerListener listener;

    private MediaPlayer mediaPlayer;

    /**
     * The last state sent through report; STATE_NONE until the first play or stop.
     */
    private int state = PlaybackStateCompat.STATE_NONE;

    /** The playing station's metadata, published again each time PLAYING is reached. */
    private MediaMetadataCompat metadata;

    public SessionCallback(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isPlaying() {
        return state == PlaybackStateCompat.STATE_PLAYING;
    }

    @Override
    public boolean isPreparing() {
        return state == PlaybackStateCompat.STATE_CONNECTING || state == PlaybackStateCompat.STATE_BUFFERING;
    }

    @Override
    public boolean isReady() {
        // True as soon as playStation has created a player, even while it is still preparing, and
        // false again after release.
        return mediaPlayer != null;
    }

    @Override
    public void playStation(Station station) {
        // Releasing first stops any stream already playing before the new one connects.
        release();
        report(PlaybackStateCompat.STATE_CONNECTING, true, false, -1);
        metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, station.getStationId())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, station.getName())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, station.getName())
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, station.getGenre())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, station.getGenre())
                .putString("__STREAM__", station.getStreamUrl())
                .build();
        // Published before preparing, so the listener has the title and genre during CONNECTING
        // and BUFFERING.
        listener.onMetadataChanged(metadata);
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                reportPlaying();
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    report(PlaybackStateCompat.STATE_BUFFERING, true, false, -1);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    reportPlaying();
                }
                // Returning false marks the info as not handled; only the two buffering events
                // change the state.
                return false;
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail("MediaPlayer error " + what + "/" + extra);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // an OnCompletionListener.
                return true;
            }
        });
        try {
            player.setDataSource(context, Uri.parse(station.getStreamUrl()));
            player.prepareAsync();
            // prepareAsync returns at once, so BUFFERING is reported here and PLAYING follows from
            // onPrepared.
            report(PlaybackStateCompat.STATE_BUFFERING, true, false, -1);
        } catch (Exception e) {
            // A bad URL or a failing setDataSource or prepareAsync ends in the same path as a
            // runtime error.
            fail(e.toString());
        }
    }

    @Override
    public void stop(boolean keepNotification, boolean endService) {
        release();
        // keepNotification and endService travel in the canProcessNext and fromUser slots of the
        // listener call.
        report(PlaybackStateCompat.STATE_STOPPED, keepNotification, endService, -1);
    }

    private void fail(String message) {
        release();
        // The state is set to ERROR before onPlayerError runs, so isPlaying and isPreparing are
        // already false inside that callback.
        report(PlaybackStateCompat.STATE_ERROR, false, false, 1232);
        listener.onPlayerError(message);
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Clearing the field makes isReady false and lets release run twice without effect.
            mediaPlayer = null;
        }
    }

    /** The screens show the artist line on a metadata update that arrives while PLAYING. */
    private void reportPlaying() {
        report(PlaybackStateCompat.STATE_PLAYING, true, false, -1);
        listener.onMetadataChanged(metadata);
    }

    private void report(int newState, boolean canProcessNext, boolean fromUser, int errorResourceId) {
        state = newState;
        listener.onPlaybackStateChanged(newState, canProcessNext, fromUser, errorResourceId);
    }
}
