/*
 * Connects a media session to a MusicPlayer and keeps the session's playback state and metadata in
 * step with the player. Transport requests arrive through the inner MediaSessionCompat.Callback
 * and end in playCurrentStation or pausePlayer, which read the station held by AppApplication. The
 * player reports back through the PlayerListener methods, which turn each state into a
 * PlaybackStateCompat, update the session and forward everything to the PlaybackListener. Metadata
 * first goes out as text only and is republished with the station image once ImageLoader returns.
 * setListener must be called before any state or metadata change, because both paths call the
 * listener without a null check.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.media.service;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;

import player.MusicPlayer;

import app.loader.SearchRequest;
import app.loader.StationLookup;

import app.network.AnalyticsTracker;

import session.SessionCallback;

import utils.ImageLoader;
import utils.NetworkUtils;

import callback.ImageLoadCallback;

import app.model.Station;

import app.database.StationDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no station queue of its own; the station to play is always read from AppApplication at the
 * moment it is needed.
 */
public class PlaybackController implements MusicPlayer.PlayerListener {


    private MusicService service;

    private MediaSessionCompat session;

    private MediaSessionCallback callback;

    private MusicPlayer player;

    /**
     * Last station reported as playing; a PLAYING state for the same id does not record the play
     * again.
     */
    private Station currentStation;

    /**
     * Receives every session state, metadata and activation change; callers are not guarded
     * against it being null.
     */
    private PlaybackListener listener;

    /**
     * Clears the session metadata and registers itself as the player's listener before any
     * callback can run. In car mode it then restores the last stored station, so a car head unit
     * has something to show before the user picks one.
     */
    public PlaybackController(MusicService service, MediaSessionCompat session,
                              MusicPlayer player) {
        this.service = service;
        this.session = session;
        this.session.setMetadata(null);
        this.callback = new MediaSessionCallback();
        this.player = player;
        this.player.setListener(this);
        if(AppApplication.isCarMode(service.getApplicationContext()))
            restoreLastStation();
    }

    /**
     * Entry point for session transport commands; getCallback hands this instance to the service.
     */
    class MediaSessionCallback extends MediaSessionCompat.Callback {

        /**
         * A stop on an idle player that is ready is reported as PAUSED rather than stopped. With
         * canProcessNext false, updateSessionActive then deactivates the session. Any other stop
         * only writes a log line and changes nothing here.
         */
        @Override
        public void onStop() {
            super.onStop();
            if (getPlayer() != null && getPlayer() instanceof SessionCallback && !getPlayer().isPlaying()
                    && !getPlayer().isPreparing() && getPlayer().isReady()) {
                onPlaybackStateChanged(PlaybackStateCompat.STATE_PAUSED, false, true, -1);
                return;
            }
            Log.e("TraceStop2", "true");
        }

        @Override
        public void onPause() {
            super.onPause();
            // Does nothing unless the player is playing or preparing; see pausePlayer.
            pausePlayer(true, false);
        }
        @Override
        public void onPlay()
        {
            super.onPlay();
            playCurrentStation();
        }

        /**
         * The media id is resolved to a full Station over the network, which then becomes the
         * app's current station and is played.
         */
        @Override
        public void onPlayFromMediaId(final String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);
            // Without a connection no lookup is made, and the session is told of an error right
            // away. The positive code 1231 also becomes the state's error message. Because
            // fromUser is false, the ERROR case runs and logs a play error for the current
            // station.
            if(NetworkUtils.isConnected(service)) {
                new StationLookup(mediaId, new StationLookup.StationLookupCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Station station, String stationId) {
                        AppApplication.getInstance().setCurrentStation(station);
                        playCurrentStation();
                    }


                });
            }
            else
            {
                   onPlaybackStateChanged(PlaybackStateCompat.STATE_ERROR, false, false, 1231);
             }
        }

        /**
         * Handles voice or search play requests. An empty query replays whatever the session
         * already shows; a non-empty one searches and plays the first match.
         */
        @Override
        public void onPlayFromSearch(String query, Bundle extras) {

            super.onPlayFromSearch(query, extras);
            // Replaying applies only when the player is neither playing nor preparing, and only
            // when the session has metadata whose media id can be looked up again.
            if (TextUtils.isEmpty(query)) {
                try {
                    if (player != null && !player.isPlaying() && !player.isPreparing()) {
                        if (session != null) {
                            MediaMetadataCompat metadataCompat = session.getController().getMetadata();
                            if (metadataCompat != null) {
                                onPlayFromMediaId(metadataCompat.getString("android.media.metadata.MEDIA_ID"), null);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                new SearchRequest(query, new SearchRequest.SearchCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onSuccess(String response) {
                        // Any required field missing from a result makes getString throw, so the
                        // whole response is dropped and nothing plays.
                        if(response.length()==0) return;
                        JSONObject responseObject = null;
                        try {
                            responseObject = new JSONObject(response);
                            if (responseObject.getInt("success") == 1) {
                                if (responseObject.has("data")) {
                                    JSONArray data = responseObject.getJSONArray("data");
                                    if (data.length() > 0) {
                                        List<Station> searchedStations = new ArrayList<>();
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject stationObject = data.getJSONObject(i);
                                            Station station = new Station();
                                            station.setStationId(stationObject.getString("st_id"));
                                            station.setName(stationObject.getString("name"));
                                            station.setImageUrl(stationObject.getString("image"));
                                            station.setGenre(stationObject.getString("genre"));
                                            station.setRegion(stationObject.getString("region"));
                                            station.setLink(stationObject.getString("st_link"));
                                            station.setCountry(stationObject.getString("country_name"));
                                            searchedStations.add(station);
                                        }
                                        // Only the first result is used; the rest of the parsed
                                        // list is discarded.
                                        AppApplication.getInstance().setCurrentStation(searchedStations.get(0));
                                        playCurrentStation();
                                    }

                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


            }
        }

    }

    /**
     * Maps a station onto session metadata, carrying the stream URL under the custom "__STREAM__"
     * key next to the standard keys. Returns null when building fails, so callers must check the
     * result.
     */
    private MediaMetadataCompat buildMetadata(final Station station) {

        try {
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
            builder.putString("__STREAM__", station.getStreamUrl())
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, station.getStationId())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, station.getName())
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, station.getName())
                    .putString(MediaMetadataCompat.METADATA_KEY_GENRE, station.getGenre())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, station.getGenre());

            return builder.build();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Loads the station stored in StationDatabase and publishes it as session metadata in the idle
     * NONE state, without starting playback. This happens only when the session has no metadata
     * yet; the constructor clears it just before this call. Any failure is caught and printed, so
     * the session simply stays empty.
     */
    private void restoreLastStation() {

        try {
            MediaMetadataCompat sessionMetadata = this.session.getController().getMetadata();
            if (sessionMetadata == null) {
                StationDatabase database = new StationDatabase(service.getApplicationContext());
                database.open();
                Station station = database.getStoredStation();
                database.close();
                if (station != null) {

                    this.resetPlaybackState();
                    AppApplication.getInstance().setCurrentStation(station);
                    MediaMetadataCompat metadataCompat = buildMetadata(station);
                    if (metadataCompat != null) {
                        this.session.setMetadata(metadataCompat);
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void setPlaybackState(PlaybackStateCompat state) {
        try {
            if (this.session != null)
                this.session.setPlaybackState(state);
        } catch (Exception ex) {

        }
    }

    /**
     * isForce keeps the session active on PAUSED or STOPPED; PLAYING always activates it. Other
     * states leave activation as it is.
     */
    private void updateSessionActive(int state, boolean isForce) {


        if (state == PlaybackStateCompat.STATE_PAUSED
                || state == PlaybackStateCompat.STATE_STOPPED)
            if (!isForce) {

                if (session != null)

                    session.setActive(false);
            }

        if (state == PlaybackStateCompat.STATE_PLAYING)
            if (session != null)
                session.setActive(true);

    }

    /**
     * PAUSE is offered only while playing. The play, play-from-media-id and play-from-search
     * actions are offered in every state.
     */
    private long getPlaybackActions() {
        boolean isPlaying = player != null && player.isPlaying();
        return isPlaying ? PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                :
                PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                        | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;
    }

    /**
     * Writes the state to the session, adjusts activation, then informs the listener. isSuccess
     * doubles as the force flag for activation.
     */
    private void notifyPlaybackState(PlaybackStateCompat state, boolean isSuccess, boolean isPost, int errorCode) {

        setPlaybackState(state);
        updateSessionActive(state.getState(), isSuccess);

        // After STOPPED the session itself is reset to NONE, yet the listener below still receives
        // the STOPPED state object.
        if (state.getState() == PlaybackStateCompat.STATE_STOPPED) {
            resetPlaybackState();
        }


        listener.onPlaybackStateChanged(state, isSuccess, isPost, errorCode);
    }


    private void pushMetadata(MediaMetadataCompat metadataCompat) {

        listener.onMetadataChanged(metadataCompat);
    }


    /**
     * A state change from the player may be rewritten before it is published, and its side effects
     * depend on the state. Position is always 0 and speed 1, since the stream has no seekable
     * position.
     */
    @Override
    public void onPlaybackStateChanged(int state, boolean canProcessNext, boolean fromUser, int errorResourceId) {
        // A user-driven ERROR is published as STOPPED. User-driven STOPPED and ERROR states skip
        // the switch, so they neither clear artwork nor log analytics.
        if ((state == PlaybackStateCompat.STATE_STOPPED && fromUser)) {

            state = PlaybackStateCompat.STATE_STOPPED;
        } else if (state == PlaybackStateCompat.STATE_ERROR && fromUser) {
            state = PlaybackStateCompat.STATE_STOPPED;
        } else {
            switch (state) {
                case PlaybackStateCompat.STATE_STOPPED: {
                    try {
                        // When the session metadata carries album art, it is rebuilt with a null
                        // bitmap under that key so the stopped session no longer shows the image.
                        MediaMetadataCompat metadataCompat = session.getController().getMetadata();
                        if (metadataCompat != null)
                            if (metadataCompat.containsKey("android.media.metadata.ALBUM_ART")) {
                                MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder(metadataCompat);
                                Bitmap bitmap = null;
                                builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
                                if (session != null)
                                    session.setMetadata(builder.build());
                            }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    break;
                }
                case PlaybackStateCompat.STATE_PLAYING: {
                    try {
                        final Station station = AppApplication.getInstance().loadCurrentStation();
                        if (station != null) {
                            // Station ids are compared case-insensitively. For example, a pause
                            // and resume of the same station passes this check and records
                            // nothing, while switching to another station counts the ad show, adds
                            // it to recent and logs a successful play once.
                            if (currentStation != null && currentStation.getStationId().equalsIgnoreCase(station.getStationId())) {

                            } else {
                                currentStation = station;
                                int adShowCounts = AppApplication.getInstance().getAdShowCount();
                                AppApplication.getInstance().incrementAdShowCount(adShowCounts);
                                AppApplication.getInstance().addCurrentToRecent();
                                AnalyticsTracker.getInstance().logPlaySuccess(station.getStationId());

                                if(getPlayer()!=null && getPlayer() instanceof SessionCallback)
                                {
                                    SessionCallback sessionCallback =(SessionCallback)getPlayer();
                                }
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
                // Logs the error against the current station; nothing is logged when no station is
                // set.
                case PlaybackStateCompat.STATE_ERROR: {
                    final Station station = AppApplication.getInstance().loadCurrentStation();
                    if (station != null) {
                        AnalyticsTracker.getInstance().logPlayError(station.getStationId());
                    }
                    break;
                }

            }

        }

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(getPlaybackActions())
                .setState(state, 0, 1, SystemClock.elapsedRealtime());
        // Only positive codes become an error message; the -1 that callers pass for no error is
        // skipped.
        if (errorResourceId > 0)
            stateBuilder.setErrorMessage(errorResourceId, "");
        notifyPlaybackState(stateBuilder.build(), canProcessNext, fromUser, errorResourceId);
    }

    /**
     * Reuses the artwork already on the session when the new metadata has the same media id, so a
     * metadata refresh for the same station shows the image at once instead of waiting for another
     * download.
     */
    @Override
    public void onMetadataChanged(MediaMetadataCompat metadataCompat) {


        if (metadataCompat == null)
            return;

        MediaMetadataCompat sessionMetadata = null;
        try {

            sessionMetadata = this.session.getController().getMetadata();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        boolean artCopied = false;
        // TextUtils.equals treats two null ids as equal, so metadata without ids also counts as
        // the same station.
        if (sessionMetadata != null && TextUtils.equals(sessionMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID),
                metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))) {

            if (sessionMetadata.containsKey(MediaMetadataCompat.METADATA_KEY_ALBUM_ART)) {

                Bitmap displayIcon = null;
                try {
                    displayIcon = sessionMetadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);
                } catch (Exception ignore) {
                }
                if (displayIcon != null) {
                    try {
                        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder(metadataCompat);
                        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, sessionMetadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART));
                        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, sessionMetadata.getBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON));
                        MediaMetadataCompat metadataWithArt = builder.build();
                        pushMetadata(metadataWithArt);
                        this.session.setMetadata(metadataWithArt);
                        artCopied = true;
                    } catch (Exception ignore) {
                    }
                }

            }
        }

        // Falls back to a fresh image load when the ids differ, the session has no art, or copying
        // it failed.
        if (!artCopied) {
            updateMetadata(metadataCompat);

        }

    }

    @Override
    public void onPlayerReset() {

    }

    /**
     * Only logs analytics for the current station; the session state is left unchanged here.
     */
    @Override
    public void onPlayerError(String error) {
        try {
            final Station station = AppApplication.getInstance().loadCurrentStation();
            if (station != null) {
                AnalyticsTracker.getInstance().logPlayError(station.getStationId());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Publishes the text metadata at once, then loads the image and republishes with artwork. The
     * image URL comes from the app's current station, not from the metadata passed in.
     */
    private void updateMetadata(final MediaMetadataCompat metadataCompat) {

        if (this.session == null || metadataCompat == null)
            return;

        pushMetadata(metadataCompat);
        this.session.setMetadata(metadataCompat);

        String art = null;
        try {
            // When no current station is set, the exception is caught, art stays null and no image
            // load starts.
            art = AppApplication.getInstance().loadCurrentStation().getImageUrl();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!TextUtils.isEmpty(art)) {
            ImageLoader.getInstance().loadImage(art, new ImageLoadCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    if (bitmap != null)
                        try {

                            // The new bitmap goes under both the album-art and display-icon keys.
                            // It is built from the metadata captured when this call started, and
                            // published only while that station is still the current one.
                            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder(metadataCompat);
                            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
                            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);

                            MediaMetadataCompat metadataWithArt = builder.build();

                            if (session != null && metadataWithArt != null && isCurrentStation(metadataCompat)) {
                                pushMetadata(metadataWithArt);
                                session.setMetadata(metadataWithArt);
                            }


                        } catch (Exception ignore) {
                        }
                }

                @Override
                public void onFailed(Drawable drawable) {
                    try {
                        if (session != null && isCurrentStation(metadataCompat)) {
                            pushMetadata(metadataCompat);
                            session.setMetadata(metadataCompat);
                        }
                    } catch (Exception ignore) {
                    }
                }
            });

        }
    }

    /**
     * True while the app's current station is the one the metadata was built for, so an image that
     * arrives after a station switch does not bring the previous station back.
     */
    private boolean isCurrentStation(MediaMetadataCompat metadataCompat) {
        Station station = AppApplication.getInstance().loadCurrentStation();
        return station != null && TextUtils.equals(station.getStationId(),
                metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
    }

    public MediaSessionCompat.Callback getCallback() {
        return callback;
    }

    public MusicPlayer getPlayer() {
        return player;
    }

    /**
     * Does nothing unless a current station with a non-empty stream URL and a player both exist.
     */
    public void playCurrentStation() {

        Station station = AppApplication.getInstance().loadCurrentStation();
        if (station != null && !TextUtils.isEmpty(station.getStreamUrl())) {

            if (player != null) {
                // The listener hears of activation before playback starts, not once the stream is
                // playing.
                listener.onSessionActivated();
                player.playStation(station);
            }
        }
    }

    /**
     * Acts while playing or preparing. The stop and isPost flags pass straight to the player, and
     * the listener is then told of deactivation. With isPost (Close) an idle player is reported
     * STOPPED the same way, so the notification goes and the service ends.
     */
    public void pausePlayer(boolean stop, boolean isPost) {
        if (player != null && (player.isPlaying() || player.isPreparing())) {
            {
                Log.e("TraceStop1", "true");
                player.stop(stop,isPost);
                listener.onSessionDeactivated();
            }
        } else if (isPost) {
            onPlaybackStateChanged(PlaybackStateCompat.STATE_STOPPED, stop, isPost, -1);
            listener.onSessionDeactivated();
        }
    }

    /**
     * Leaves the session in NONE with the actions that fit whether the player is playing.
     */
    public void resetPlaybackState() {
        setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(getPlaybackActions())
                .setState(
                        PlaybackStateCompat.STATE_NONE,
                        0, 1, SystemClock.elapsedRealtime())
                .build());

    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike pausePlayer, acts only while playing, not while preparing, and always passes stop as
     * false with isPost true.
     */
    public void stopPlayer()
    {
        if (player != null && player.isPlaying()) {
            Log.e("TraceStop1", "true");
            player.stop(false,true);
        }

    }

    /**
     * Implemented by the owner of this controller to mirror session changes.
     */
    public interface PlaybackListener {
        void onPlaybackStateChanged(PlaybackStateCompat state,
                                    boolean canProcessNext, boolean fromUser, int errorResourceId);

        void onMetadataChanged(MediaMetadataCompat metadata);

        void onSessionActivated();

        void onSessionDeactivated();
    }
}
