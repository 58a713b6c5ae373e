/*
 * Decides which clients may connect to the media browser service. A client passes if its uid is
 * this app's own or the system's, or if its package name is one of three fixed names. The checks
 * are OR-ed, so passing any one of them is enough.
 */
package browse;

import android.app.Service;
import android.content.Context;
import android.os.Process;

/**
 * Which media browser clients may browse the stations: the app itself, Android Auto and the
 * system. All of them browse the same root.
 */
public class BrowseTree {

    /**
     * Package names are compared exactly, so a null or different name never matches.
     */
    private static final String APP_PACKAGE = "com.zenvotor.fmradio.radiotuner.radiostation.amradio";
    private static final String ANDROID_AUTO_PACKAGE = "com.google.android.projection.gearhead";
    private static final String CAR_MEDIA_PACKAGE = "com.android.car.media";

    public BrowseTree(Context context) {
    }

    public boolean isAllowed(Service service, String clientPackageName, int clientUid) {
        // For example, a client with an unknown package and an unrelated uid fails every test and
        // gets false.
        return clientUid == Process.myUid() || clientUid == Process.SYSTEM_UID
                || isAppPackage(clientPackageName) || isAndroidAutoPackage(clientPackageName)
                || isCarMediaPackage(clientPackageName);
    }

    /** The app's own screens. */
    public static boolean isAppPackage(String clientPackageName) {
        return APP_PACKAGE.equals(clientPackageName);
    }

    /** Android Auto. */
    public static boolean isAndroidAutoPackage(String clientPackageName) {
        return ANDROID_AUTO_PACKAGE.equals(clientPackageName);
    }

    /** The car's own media centre (Android Automotive). */
    public static boolean isCarMediaPackage(String clientPackageName) {
        return CAR_MEDIA_PACKAGE.equals(clientPackageName);
    }
}
