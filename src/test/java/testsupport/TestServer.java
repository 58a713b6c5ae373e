/*
 * Keeps one RadioApiServer per test sandbox and points the app's api_base_url preference at it.
 * The server is started on port 0 so that a free port is chosen. await pumps the main looper until
 * a condition holds, because Retrofit callbacks are delivered there.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import java.util.function.BooleanSupplier;

import radioapi.RadioApiServer;

/**
 * Points the app at the stand-in radio API server (one per test JVM sandbox, started on first use)
 * and waits for Retrofit callbacks, which arrive on the main looper.
 */
public final class TestServer {
    private static RadioApiServer server;

    private TestServer() {
    }

    /** Starts the server if needed, forgets its records, and writes its URL to the app's pref. */
    public static synchronized RadioApiServer start(Application app) {
        // synchronized makes concurrent first calls share one server. clearRecords means request
        // counts start from this call.
        if (server == null) {
            server = RadioApiServer.start(0);
        }
        server.clearRecords();
        // commit() writes the preference synchronously, so the URL is stored before the activity
        // under test is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("api_base_url", server.baseUrl()).commit();
        return server;
    }

    /** Runs the main looper's tasks and sleeps until cond is true; fails after about 15 s. */
    public static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idles before each check so posted callbacks have run. The 10-ms sleep between checks
            // lets background threads progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition that becomes true
            // at the limit still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 15 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before turning the interruption into a test failure.
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
