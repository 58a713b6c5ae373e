/*
 * Takes over the system side of media playback for Robolectric tests. install builds MusicService,
 * swaps MediaSessionManager's binder service for reflection proxies and registers the service's
 * binder for the MediaBrowserServiceCompat bind intent. A session created afterwards gets a
 * controller whose calls are forwarded to the session's callback. The session's metadata and
 * playback-state updates are pushed to the MediaControllers of live activities, which lifecycle
 * callbacks track. All static state is reset on each install, and addStreams registers URLs that
 * ShadowMediaPlayer treats as playable.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.support.v4.media.session.MediaControllerCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.media.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the device's part in playback under Robolectric.
 *
 * <pre>
 *   MusicService service = TestPlayer.install();       // before a PlayerHost activity starts
 *   TestPlayer.addStreams(station.getStreamUrl());      // the streams that play; others fail (1232)
 *   ActivityController&lt;X&gt; c = Robolectric.buildActivity(X.class).setup();  // X extends PlayerHost
 *   shadowOf(Looper.getMainLooper()).idle();            // MediaBrowserCompat connects
 *   ... getTransportControls().play(); idle again: the stream prepares and PLAYING arrives.
 * </pre>
 *
 * install() creates MusicService and routes MediaBrowserCompat's bind (action
 * android.media.browse.MediaBrowserService, component MusicService) to it, so a PlayerHost
 * connects once the main looper is idled. addStreams declares good streams: their
 * MediaPlayer prepares on the next idle and plays; any other URL fails in setDataSource, which the
 * app reports as error 1232. The service's own startForegroundService calls are only recorded by
 * Robolectric (onStartCommand is not run); the notification is read from NotificationManager.
 */
public final class TestPlayer {

    /**
     * One day in milliseconds, 86,400,000. It is used as every registered stream's duration so no
     * stream runs out during a test.
     */
    private static final int DAY_MS = 24 * 60 * 60 * 1000;

    /**
     * Replaced by each install(). Calling service() before any install throws a
     * NullPointerException.
     */
    private static ServiceController<MusicService> controller;

    /**
     * Filled and emptied by the lifecycle callbacks registered in install and cleared on each
     * install. publishMetadata walks it to find controllers.
     */
    private static final List<Activity> activities = new ArrayList<>();

    /**
     * The metadata the current session last set. It is null until setMetadata arrives, and install
     * resets it.
     */
    private static MediaMetadata metadata;

    /** Raised by each install(); a session of an earlier test's service publishes nothing. */
    private static int generation;

    private TestPlayer() {
    }

    /** Creates MusicService and lets MediaBrowserCompat bind to it; returns the service. */
    public static MusicService install() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, MusicService.class);
        // This intent is used both to build the service and to register the bind, so the app's
        // bind must use the same action and component to reach this binder.
        Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(component);
        controller = Robolectric.buildService(MusicService.class, bind);
        activities.clear();
        metadata = null;
        // Incremented so that session proxies created before this install stop reacting.
        generation++;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }
        });
        // The session manager is swapped before create(), so a session the service creates during
        // onCreate goes through these proxies.
        installSessionManager(controller.get());
        controller.create();
        // onBind is called directly and its binder is registered, so a later bindService with a
        // matching intent connects to this service.
        IBinder binder = controller.get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, binder);
        return controller.get();
    }

    /**
     * Robolectric's media session service answers every call with a no-op proxy, so a controller's
     * transport controls (play, pause, playFromMediaId, ...) would never reach the session. This
     * one plays the system's part: ISessionController.x(package, args) calls the session's
     * ISessionCallback.onX(package, pid, uid, args) (sendCommand calls onCommand).
     */
    private static void installSessionManager(Context context) {
        // Swaps the manager's mService field by reflection. Only createSession gets an answer, a
        // session built around args[1], the session callback; every other call falls back to the
        // deep proxy.
        ReflectionHelpers.setField(context.getSystemService(MediaSessionManager.class), "mService",
                forwarding(ISessionManager.class, (method, args) -> method.getName().equals("createSession")
                        ? session((ISessionCallback) args[1]) : null));
    }

    private static ISession session(ISessionCallback callback) {
        ISessionController controller = forwarding(ISessionController.class, (method, args) -> {
            // Maps a controller call to its callback name: sendCommand becomes onCommand, play
            // becomes onPlay, and playFromMediaId becomes onPlayFromMediaId.
            String name = method.getName().equals("sendCommand") ? "onCommand"
                    : "on" + Character.toUpperCase(method.getName().charAt(0)) + method.getName().substring(1);
            for (Method target : ISessionCallback.class.getMethods()) {
                // The callback method must take two more parameters than the call, because pid and
                // uid are inserted after the first argument, the package. For example,
                // play(package) with one argument matches onPlay(package, pid, uid) with three.
                // Calls without arguments never match.
                if (args.length > 0 && target.getName().equals(name) && target.getParameterCount() == args.length + 2) {
                    Object[] targetArgs = new Object[args.length + 2];
                    targetArgs[0] = args[0];
                    targetArgs[1] = Process.myPid();
                    targetArgs[2] = Process.myUid();
                    // Copies the remaining arguments, from index 1 on, into positions 3 and later,
                    // after the package, pid and uid.
                    System.arraycopy(args, 1, targetArgs, 3, args.length - 1);
                    target.invoke(callback, targetArgs);
                    // Void.TYPE marks a handled call with no result, so forwarding returns null
                    // without asking the fallback.
                    return Void.TYPE;
                }
            }
            return null;
        });
        // Captured when the session is created. Once a later install raises generation, every call
        // on this session returns null from the handler and goes to the no-op fallback, so it
        // publishes nothing.
        int sessionGeneration = generation;
        return forwarding(ISession.class, (method, args) -> {
            if (sessionGeneration != generation) {
                return null;
            }
            if (method.getName().equals("setMetadata")) {
                metadata = (MediaMetadata) args[0];
            }
            // Publishing on every state change too delivers the metadata to a controller that
            // connected after setMetadata.
            if (method.getName().equals("setMetadata") || method.getName().equals("setPlaybackState")) {
                publishMetadata();
            }
            // getController hands out the forwarding controller built above. Every other call
            // falls through to the deep proxy.
            return method.getName().equals("getController") ? controller : null;
        });
    }

    /**
     * Metadata reaches a controller only through the system, so the session's latest metadata is
     * handed to the controller set on each live activity (when it set or changes it, and on each
     * state change for a controller that connected later).
     */
    private static void publishMetadata() {
        // Iterates over a copy, so lifecycle callbacks may change the list during delivery.
        for (Activity activity : new ArrayList<>(activities)) {
            MediaControllerCompat compat = MediaControllerCompat.getMediaController(activity);
            MediaController framework = compat == null ? null : (MediaController) compat.getMediaController();
            // The reference comparison skips controllers that already hold this exact metadata
            // object, so each change is delivered only once.
            if (framework != null && framework.getMetadata() != metadata) {
                shadowOf(framework).executeOnMetadataChanged(metadata);
            }
        }
    }

    private interface Handler {
        /** The answer, or null to let Robolectric's no-op proxy answer. */
        Object handle(Method method, Object[] args) throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static <T> T forwarding(Class<T> type, Handler handler) {
        // Robolectric's deep proxy answers any call on the interface with default values. It
        // serves as the answer whenever the handler returns null.
        T fallback = ReflectionHelpers.createDeepProxy(type);
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // A call without arguments arrives with null args, which becomes an empty array so
            // handlers can test args.length.
            Object answer = handler.handle(method, args == null ? new Object[0] : args);
            if (answer == Void.TYPE) {
                return null;
            }
            // Three outcomes: Void.TYPE becomes null, any other non-null value is returned as it
            // is, and null passes the original call to the fallback.
            return answer != null ? answer : method.invoke(fallback, args);
        });
    }

    /** The service install() created. */
    public static MusicService service() {
        return controller.get();
    }

    /** Declares stream URLs good: each prepares on the next idle of the main looper and plays. */
    public static void addStreams(String... urls) {
        for (String url : urls) {
            // MediaInfo takes a duration and a preparation delay. A delay of 0 lets the player
            // prepare on the next idle of the main looper.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(DAY_MS, 0));
        }
    }
}
