package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionManager;
import android.media.session.MediaSessionManager;
import android.os.IBinder;
import android.os.Process;

import androidx.media.MediaBrowserServiceCompat;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Plays the device's part in playback under Robolectric.
 *
 * <pre>
 *   TestPlayer.install();                               // before a PlayerHost activity starts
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

    private static final int DAY_MS = 24 * 60 * 60 * 1000;

    /** By name, so this class compiles before MusicService is in the build. */
    private static final String MUSIC_SERVICE =
            "com.zenvotor.fmradio.radiotuner.radiostation.amradio.media.service.MusicService";

    private static ServiceController<? extends MediaBrowserServiceCompat> controller;

    private TestPlayer() {
    }

    /** Creates MusicService and lets MediaBrowserCompat bind to it; returns the service. */
    public static MediaBrowserServiceCompat install() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, MUSIC_SERVICE);
        Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(component);
        try {
            controller = Robolectric.buildService(Class.forName(MUSIC_SERVICE).asSubclass(MediaBrowserServiceCompat.class), bind);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("MusicService is not in the build yet", e);
        }
        installSessionManager(controller.get());
        controller.create();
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
        ReflectionHelpers.setField(context.getSystemService(MediaSessionManager.class), "mService",
                forwarding(ISessionManager.class, (method, args) -> method.getName().equals("createSession")
                        ? session((ISessionCallback) args[1]) : null));
    }

    private static ISession session(ISessionCallback callback) {
        ISessionController controller = forwarding(ISessionController.class, (method, args) -> {
            String name = method.getName().equals("sendCommand") ? "onCommand"
                    : "on" + Character.toUpperCase(method.getName().charAt(0)) + method.getName().substring(1);
            for (Method target : ISessionCallback.class.getMethods()) {
                if (args.length > 0 && target.getName().equals(name) && target.getParameterCount() == args.length + 2) {
                    Object[] targetArgs = new Object[args.length + 2];
                    targetArgs[0] = args[0];
                    targetArgs[1] = Process.myPid();
                    targetArgs[2] = Process.myUid();
                    System.arraycopy(args, 1, targetArgs, 3, args.length - 1);
                    target.invoke(callback, targetArgs);
                    return Void.TYPE;
                }
            }
            return null;
        });
        return forwarding(ISession.class, (method, args) -> method.getName().equals("getController") ? controller : null);
    }

    private interface Handler {
        /** The answer, or null to let Robolectric's no-op proxy answer. */
        Object handle(Method method, Object[] args) throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static <T> T forwarding(Class<T> type, Handler handler) {
        T fallback = ReflectionHelpers.createDeepProxy(type);
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Object answer = handler.handle(method, args == null ? new Object[0] : args);
            if (answer == Void.TYPE) {
                return null;
            }
            return answer != null ? answer : method.invoke(fallback, args);
        });
    }

    /** The service install() created (a MusicService). */
    public static MediaBrowserServiceCompat service() {
        return controller.get();
    }

    /** Declares stream URLs good: each prepares on the next idle of the main looper and plays. */
    public static void addStreams(String... urls) {
        for (String url : urls) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(DAY_MS, 0));
        }
    }
}
