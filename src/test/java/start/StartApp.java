/*
 * Launches the app the way a launcher tap would, under Robolectric with native graphics. It starts
 * the local radio API server, installs TestPlayer and marks every stream in the bundled
 * stations.json as playable. It then resolves the launcher activity from the package manager's
 * launch intent and builds it. After about two seconds of alternately idling the main looper and
 * sleeping, it draws the window's decor view into a bitmap and writes it as a PNG to the path in
 * the start.screenshot system property.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import radioapi.RadioApiServer;
import testsupport.TestPlayer;
import testsupport.TestServer;

/**
 * The app's start (mvn -B test -Pstart): what a phone does when the launcher icon is tapped.
 * Robolectric has created AppApplication from the manifest; this starts the radio API stand-in
 * on this machine, plays the device's part for media playback, launches the launcher activity
 * that the manifest names, lets it load its data and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RadioApiServer server = TestServer.start(app);
        TestPlayer.install();
        // Streams are registered before launch, so any station the screen plays at once prepares
        // instead of failing.
        TestPlayer.addStreams(streamUrls(server));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Lets the screen's requests reach the stand-in and their answers come back.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        View root = activity.getWindow().getDecorView();
        // The size comes from the layout done by setup(). A zero width or height would make
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // If the start.screenshot property is unset, new File(null) throws a NullPointerException.
        // Missing parent directories are created first.
        File file = new File(System.getProperty("start.screenshot")).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + " with the radio API stand-in at "
                + server.baseUrl());
        System.out.println("Screenshot: " + file);
    }

    /** The stand-in's stream URLs, which the stand-in device plays. */
    private static String[] streamUrls(RadioApiServer server) throws Exception {
        // A missing resource leaves in null, which fails at readAllBytes.
        try (InputStream in = StartApp.class.getResourceAsStream("/radioapi/stations.json")) {
            JSONArray stations = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray("stations");
            String[] urls = new String[stations.length()];
            for (int i = 0; i < urls.length; i++) {
                // Each st_link has its {base} placeholder replaced with this run's server base
                // URL, which is only known once the server is running.
                urls[i] = stations.getJSONObject(i).getString("st_link").replace("{base}", server.baseUrl());
            }
            return urls;
        }
    }
}
