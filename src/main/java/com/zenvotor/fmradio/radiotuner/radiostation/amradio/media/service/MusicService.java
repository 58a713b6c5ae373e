/*
 * Runs radio playback as a media-browser service. onCreate builds a MediaSessionCompat, wires it
 * to a PlaybackController backed by a SessionCallback, and registers this service as the
 * controller's listener. The controller then reports state and metadata changes through
 * onPlaybackStateChanged and onMetadataChanged. Those methods keep the playing, stopped,
 * playbackState and metadata fields and rebuild the media notification posted under
 * NOTIFICATION_ID. Notification buttons send package-scoped broadcasts (play, stop, destroy,
 * share), which the inner ActionReceiver turns back into controller calls; that receiver is
 * registered each time a notification is built. Browsing clients get a root chosen by BrowseTree
 * and children served from ContentCache.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.media.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.MainActivity;

import session.SessionCallback;

import browse.BrowseTree;
import browse.ContentCache;

import app.model.Station;

import java.util.List;

import channels.ChannelFactory;

import apicompat.ChannelSupport;

/**
 * Classic MediaBrowser Music service implementation
 *
 */
public class MusicService extends MediaBrowserServiceCompat implements PlaybackController.PlaybackListener {

    /**
     * One id is used for notify, cancel and startForeground, so the foreground notification and
     * every later update are the same entry.
     */
    private static final int NOTIFICATION_ID = 10110;
    /**
     * All four broadcast PendingIntents share this request code. They stay distinct because their
     * Intent actions differ, and actions are part of PendingIntent matching.
     */
    private static final int REQUEST_CODE = 11110;
    /**
     * playing and stopped mirror the last onPlaybackStateChanged call. onMetadataChanged posts
     * only when playing is true and stopped is false.
     */
    private boolean playing = false;
    private boolean stopped = false;
    private PlaybackController playbackController;
    private MediaSessionCompat mediaSession;
    private BrowseTree browseTree;
    private ContentCache contentCache;

    /**
     * buildNotification reads this only when metadata is non-null. Such calls come either from
     * onPlaybackStateChanged, after this field is assigned, or from onMetadataChanged, which
     * requires playing to be true, and playing is set in the same call as this field.
     */
    private PlaybackStateCompat playbackState;

    /**
     * Kept so that a later state change rebuilds the notification with the same subtitle and
     * artwork. It stays null until the first metadata arrives while playing.
     */
    private MediaMetadataCompat metadata;

    private Notification notification;
    private NotificationManager notificationManager;

    private ActionReceiver actionReceiver;

    private PendingIntent playIntent;
    private PendingIntent stopIntent;
    private PendingIntent destroyIntent;
    private PendingIntent shareIntent;
    private PendingIntent contentIntent;

    private IntentFilter actionFilter;

    private NotificationCompat.Builder notificationBuilder;
    private Bundle extras;

    /**
     * Refreshed on every buildNotification from the app's current station. The share action reads
     * this field.
     */
    private Station station;

    /**
     * In the error state, buildNotification adds no toggle, so the compact view shows only index 0
     * (close). Otherwise it shows 0 and 1, the toggle and close. The session token is attached
     * only when it exists and the device is not a legacy Huawei.
     */
    private androidx.media.app.NotificationCompat.MediaStyle createMediaStyle(int state) {
        androidx.media.app.NotificationCompat.MediaStyle style;
        if (mediaSession.getSessionToken() != null && !isLegacyHuawei()) {
            style = state == PlaybackStateCompat.STATE_ERROR ? new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0) :
                    new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1);
            style.setMediaSession(mediaSession.getSessionToken());
        } else {
            style = state == PlaybackStateCompat.STATE_ERROR ? new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0) :
                    new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1);
        }
        // The cancel button fires destroyIntent, the same broadcast as the close action.
        style.setShowCancelButton(true).setCancelButtonIntent(destroyIntent);
        return style;
    }

    /**
     * Buffering, playing and connecting count as active, so the button offers stop. Any other
     * state, such as stopped, paused or none, offers play.
     */
    private NotificationCompat.Action createToggleAction(int state) {
        String stateAction;
        if (state == PlaybackStateCompat.STATE_BUFFERING || state == PlaybackStateCompat.STATE_PLAYING ||
                state == PlaybackStateCompat.STATE_CONNECTING) {
            stateAction = "com.zenvotor.fmradio.radiotuner.radiostation.amradio.ACTION_STOP";
        } else {
            stateAction = "com.zenvotor.fmradio.radiotuner.radiostation.amradio.ACTION_PLAY";
        }
        return createAction(stateAction);
    }

    /**
     * setPackage limits every broadcast to this app, which matches the non-exported
     * ActionReceiver. createAction and buildNotification read these intents, so this runs in
     * onCreate before any notification is built.
     */
    private void createPendingIntents() {
        String packageName = getPackageName();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Every intent created here uses this same mutable flag, whatever the API level.
        @SuppressLint("WrongConstant") int flag = PendingIntent.FLAG_MUTABLE;
        playIntent = PendingIntent.getBroadcast(getApplicationContext(), REQUEST_CODE, new Intent("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ACTION_PLAY").setPackage(packageName),
                flag);
        stopIntent = PendingIntent.getBroadcast(getApplicationContext(), REQUEST_CODE, new Intent("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ACTION_STOP").setPackage(packageName),
                flag);
        destroyIntent = PendingIntent.getBroadcast(getApplicationContext(), REQUEST_CODE, new Intent("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ACTION_DESTROY").setPackage(packageName),
                flag);
        shareIntent = PendingIntent.getBroadcast(getApplicationContext(), REQUEST_CODE, new Intent("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ACTION_SHARE").setPackage(packageName),
                flag);
        contentIntent = PendingIntent.getActivity(getApplicationContext(), 10110, new Intent(getApplicationContext(), MainActivity.class),
                flag);
        // cancelAll removes every notification this app has posted, including the push-message one
        // with id 111.
        notificationManager.cancelAll();
    }

    /**
     * True only on API 21 or 22 when the manufacturer equals "huawei" in any letter case. Such
     * devices get no MediaStyle.
     */
    private boolean isLegacyHuawei() {
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
                && AppApplication.getDeviceManufacturer().toLowerCase().equals("huawei");
    }

    /**
     * This is called on every notification build. The registered flag makes it add the receiver
     * only once; after an exception the flag stays false, so the next build retries.
     */
    private void registerActionReceiver() {
        try {
            if (actionReceiver == null) {
                actionReceiver = new ActionReceiver();
            }
            if (actionFilter == null) {
                actionFilter = new IntentFilter();
                actionFilter.addAction("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ACTION_PLAY");
                actionFilter.addAction("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ACTION_STOP");
                actionFilter.addAction("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ACTION_DESTROY");
                actionFilter.addAction("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ACTION_SHARE");
            }

            if (!actionReceiver.isRegistered()) {
                // From Android 14, receivers registered at runtime must state whether they are
                // exported. RECEIVER_NOT_EXPORTED keeps them to this app's own broadcasts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    registerReceiver(actionReceiver, actionFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(actionReceiver, actionFilter);
                }
                actionReceiver.setRegistered(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterActionReceiver() {
        try {
            // The flag prevents a second unregister, which would throw IllegalArgumentException.
            if (actionReceiver.isRegistered()) {
                unregisterReceiver(actionReceiver);
                actionReceiver.setRegistered(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached only on Android O and later, because getNotificationChannel needs API 26. The
     * channel is created once with IMPORTANCE_LOW and no badge. Any failure is ignored, and the
     * builder still uses the channel id.
     */
    private void createNotificationChannel() {
        String channelId = "com.zenvotor.fmradio.radiotuner.radiostation.amradio.CHANNEL_ID";
        try {
            //try to get existing channel
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel == null) {
                ChannelSupport.prepare();
                //create a new channel
                String channelName = getString(R.string.notification_channel);
                channel = ChannelFactory.create(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                channel.setDescription(getString(R.string.notification_channel_description));
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Maps each of the four action strings to a label, icon and PendingIntent. Destroy reuses the
     * stop label with a close icon, and any other string returns null.
     */
    private NotificationCompat.Action createAction(String action) {
        int icon;
        String title;
        PendingIntent intent;
        NotificationCompat.Action.Builder builder = null;
        switch (action) {
            case "com.zenvotor.fmradio.radiotuner.radiostation.amradio.ACTION_PLAY":
                title = getString(R.string.play_text);
                icon = R.drawable.ic_play_white_36dp;
                intent = playIntent;
                builder = new NotificationCompat.Action.Builder(icon, title, intent);
                break;

            case "com.zenvotor.fmradio.radiotuner.radiostation.amradio.ACTION_STOP":
                title = getString(R.string.stop_text);
                icon = R.drawable.ic_stop_white_36dp;
                intent = stopIntent;
                builder = new NotificationCompat.Action.Builder(icon, title, intent);
                break;
            case "com.zenvotor.fmradio.radiotuner.radiostation.amradio.ACTION_DESTROY":
                title = getString(R.string.stop_text);
                icon = R.drawable.ic_close_white_36dp;
                intent = destroyIntent;
                builder = new NotificationCompat.Action.Builder(icon, title, intent);
                break;
            case "com.zenvotor.fmradio.radiotuner.radiostation.amradio.ACTION_SHARE":
                title = getString(R.string.menu_share);
                icon = R.drawable.ic_share_variant_white_24dp;
                intent = shareIntent;
                builder = new NotificationCompat.Action.Builder(icon, title, intent);
                break;
        }
        return builder != null ? builder.build() : null;
    }

    @Override
    public void onSessionDeactivated() {
        mediaSession.setActive(false);
        // Passing false keeps the notification visible while the service is no longer held in the
        // foreground.
        stopForeground(false);
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        // While paused, stopped or idle, the new metadata is dropped rather than stored.
        // startForeground is repeated with the same id, so the service is promoted again on each
        // update.
        if (playing && !stopped) {
            try {
                this.metadata = metadata;
                notification = buildNotification(metadata);
                if (notification != null) {
                    notificationManager.notify(NOTIFICATION_ID, notification);
                    startForeground(NOTIFICATION_ID, notification);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat newState, boolean playing, boolean stopped, int reason) {
        try {
            // The fields are assigned before any build, because buildNotification reads
            // playbackState.
            mediaSession.setPlaybackState(newState);
            playbackState = newState;
            this.stopped = stopped;
            this.playing = playing;
            // While playing, the notification is rebuilt from the stored metadata. If that is
            // still null, the plain layout with genre and default icon is used. Any non-playing
            // state removes the notification.
            if (playing) {
                notification = buildNotification(metadata);
                if (notification != null) {
                    notificationManager.notify(NOTIFICATION_ID, notification);
                }
            } else {
                if (notificationManager != null) {
                    notificationManager.cancel(NOTIFICATION_ID);
                }
            }
            // A stopped report ends the service; onDestroy then releases the session and player.
            if (stopped) {
                stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSessionActivated() {
        mediaSession.setActive(true);
        // On Android O and later, startForegroundService requires a startForeground call shortly
        // after. onStartCommand meets that by posting buildNotification(null).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(getApplicationContext(), MusicService.class));
        } else {
            startService(new Intent(getApplicationContext(), MusicService.class));
        }
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // BrowseTree is created on the first client request. Disallowed clients, and allowed ones
        // that are not this app, Android Auto or a car media package, get "_EMPTY_ROOT_".
        if (browseTree == null) {
            browseTree = new BrowseTree(getApplicationContext());
        }
        if (!browseTree.isAllowed(this, clientPackageName, clientUid)) {
            // Empty browser root for not allowed clients
            return new BrowserRoot("_EMPTY_ROOT_", null);
        }
        if (BrowseTree.isAppPackage(clientPackageName)) {
            return new BrowserRoot("__ROOT__", null);
        }
        if (BrowseTree.isAndroidAutoPackage(clientPackageName)) {
            return new BrowserRoot("__ROOT__", null);

        }
        if (BrowseTree.isCarMediaPackage(clientPackageName)) {
            return new BrowserRoot("__ROOT__", null);
        }
        return new BrowserRoot("_EMPTY_ROOT_", null);
    }

    @Override
    public void onLoadChildren(String parentMediaId, final Result<List<MediaBrowserCompat.MediaItem>> result) {
        try {
            if (parentMediaId.startsWith("_EMPTY_ROOT_")) {
                // The empty root sends null, so those clients see no items.
                result.sendResult(null);
            } else if (parentMediaId.startsWith("__ROOT__")) {
                if (contentCache != null) {
                    contentCache.init();
                }
                // contentCache is created in onCreate, so it is present here. The null check above
                // only guards init.
                List<MediaBrowserCompat.MediaItem> children = contentCache.getChildren(parentMediaId);

                // With nothing cached and a load needed, detach() must come before returning, so
                // the result may be sent later from the load callback. Otherwise the cached list
                // is sent at once, even if empty.
                if (children.size() == 0 && contentCache.needsLoad(parentMediaId)) {
                    result.detach();
                    contentCache.load(parentMediaId, new ContentCache.LoadCallback() {
                        @Override
                        public void onLoaded(List<MediaBrowserCompat.MediaItem> mediaItems) {
                            result.sendResult(mediaItems);
                        }
                    });
                } else {
                    result.sendResult(children);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Order matters: the session must exist before the controller that drives it, and the
        // pending intents before the listener, since any callback may build a notification.
        mediaSession = new MediaSessionCompat(this, "MusicService");
        SessionCallback musicPlayer = new SessionCallback(this);
        playbackController = new PlaybackController(this, mediaSession, musicPlayer);

        createPendingIntents();

        playbackController.setListener(this);
        // Provides a bundle for extra information
        extras = new Bundle();

        // Sets the session token so that client activities can communicate with it.
        setSessionToken(mediaSession.getSessionToken());

        mediaSession.setCallback(playbackController.getCallback());
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setExtras(extras);
        // Before Android 12 the session activity uses FLAG_UPDATE_CURRENT. On 12 and later this is
        // replaced by FLAG_MUTABLE.
        @SuppressLint("WrongConstant") int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_MUTABLE;
        }
        PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(getApplicationContext(), MainActivity.class), flag);
        mediaSession.setSessionActivity(intent);
        // onLoadChildren depends on this cache existing.
        contentCache = new ContentCache(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playbackController != null) {
            // The player is stopped and its state reset before the session is released. Clearing
            // the current station means the rest of the app sees nothing playing.
            playbackController.stopPlayer();
            playbackController.resetPlaybackState();
        }
        if (mediaSession != null) {
            mediaSession.release();
            AppApplication.getInstance().setCurrentStation(null);
        }
        try {
            // Notifications are cleared and the receiver is removed, so no button broadcast
            // reaches a destroyed service.
            notificationManager.cancelAll();
            unregisterActionReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        // A null intent comes from a sticky restart by the system and skips both steps.
        if (startIntent != null) {
            // Forwards media-button intents to the session callback, which becomes the playback
            // controller's callback.
            MediaButtonReceiver.handleIntent(mediaSession, startIntent);
            try {
                // Null metadata gives a minimal notification with station name, genre and default
                // icon. This satisfies the foreground requirement after onSessionActivated.
                notification = buildNotification(null);
                if (notification != null) {
                    startForeground(NOTIFICATION_ID, notification);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Swiping the app from recents stops the service.
        stopSelf();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public Notification buildNotification(MediaMetadataCompat mediaMetadata) {
        // The station is loaded on every build, and its name becomes the title. Each caller wraps
        // this method in try/catch, so an exception here posts nothing.
        station = AppApplication.getInstance().loadCurrentStation();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        notificationBuilder = new NotificationCompat.Builder(this, "com.zenvotor.fmradio.radiotuner.radiostation.amradio.CHANNEL_ID");
        notificationBuilder.setContentTitle(station.getName());

        notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        // PRIORITY_HIGH affects only pre-O devices. From O on, the channel's low importance
        // applies.
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        if (mediaMetadata != null) {
            //init fields
            String subtext = "";
            // A non-empty display subtitle from the metadata takes precedence; otherwise the
            // station genre is shown.
            if (mediaMetadata.containsKey(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE)) {
                subtext = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE);
            }
            if (!TextUtils.isEmpty(subtext)) {
                notificationBuilder.setContentText(subtext);
            } else {
                notificationBuilder.setContentText(station.getGenre());
            }
            Bitmap artwork = mediaMetadata.getBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON);
            if (artwork != null) {
                notificationBuilder.setLargeIcon(artwork);
            } else {
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_station_default));
            }
            //set actions
            if (playbackState.getState() != PlaybackStateCompat.STATE_ERROR) {
                NotificationCompat.Action toggleAction = createToggleAction(playbackState.getState());
                notificationBuilder.addAction(toggleAction);
            }
            notificationBuilder.addAction(createAction("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ACTION_DESTROY"));
            //update text and share action
            switch (playbackState.getState()) {
                case PlaybackStateCompat.STATE_PLAYING:
                    //add share
                    notificationBuilder.addAction(createAction("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ACTION_SHARE"));
                    break;
                // Buffering and connecting replace the subtitle with the connecting text but still
                // offer share.
                case PlaybackStateCompat.STATE_BUFFERING:
                    //add share
                    notificationBuilder.setContentText(getString(R.string.notification_connecting));
                    notificationBuilder.addAction(createAction("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ACTION_SHARE"));
                    break;
                case PlaybackStateCompat.STATE_CONNECTING:
                    //add share
                    notificationBuilder.setContentText(getString(R.string.notification_connecting));
                    notificationBuilder.addAction(createAction("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ACTION_SHARE"));
                    break;
                // Stopped falls through to paused; both offer share and show the stopped text.
                case PlaybackStateCompat.STATE_STOPPED:
                case PlaybackStateCompat.STATE_PAUSED:
                    //add share
                    notificationBuilder.addAction(createAction("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ACTION_SHARE"));
                    notificationBuilder.setContentText(getString(R.string.notification_stopped));
                    break;
                case PlaybackStateCompat.STATE_ERROR:
                    notificationBuilder.setContentText(getString(R.string.notification_stopped));
                    break;
            }
            //add media style
            try {
                // Legacy Huawei devices get no MediaStyle. Any style error is swallowed, so the
                // notification still builds without it.
                if (!isLegacyHuawei()) {
                    androidx.media.app.NotificationCompat.MediaStyle mediaStyle = createMediaStyle(playbackState.getState());
                    if (mediaStyle != null) {
                        notificationBuilder.setStyle(mediaStyle);
                    }
                }
            } catch (Exception e) {

            }
        } else {
            // Without metadata there are no actions and no style, only the genre and the default
            // icon.
            notificationBuilder.setContentText(station.getGenre());
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_station_default));
        }
        //register action receiver
        registerActionReceiver();
        return notificationBuilder.build();
    }

    /**
     * Receives the package-scoped button broadcasts. The registered flag tracks its state because
     * Android offers no way to query whether a receiver is registered.
     */
    private class ActionReceiver extends BroadcastReceiver {
        private boolean registered = false;

        public boolean isRegistered() {
            return registered;
        }

        public void setRegistered(boolean registered) {
            this.registered = registered;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                switch (action) {
                    case "com.zenvotor.fmradio.radiotuner.radiostation.amradio.ACTION_PLAY":
                        // Play resumes the current station. Stop and destroy both pause the
                        // player, with the two flags swapped between them.
                        playbackController.playCurrentStation();
                        break;
                    case "com.zenvotor.fmradio.radiotuner.radiostation.amradio.ACTION_STOP":
                        playbackController.pausePlayer(true, false);
                        break;
                    case "com.zenvotor.fmradio.radiotuner.radiostation.amradio.ACTION_DESTROY":
                        playbackController.pausePlayer(false, true);
                        break;
                    case "com.zenvotor.fmradio.radiotuner.radiostation.amradio.ACTION_SHARE":
                        try {
                            // Shares the station read by the last buildNotification. If nothing
                            // has been built yet, no share happens.
                            if (station != null) {
                                AppApplication.getInstance().shareStation(station);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }

}
