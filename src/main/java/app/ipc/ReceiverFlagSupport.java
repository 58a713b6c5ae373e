package app.ipc;

import android.os.Build;

final class ReceiverFlagSupport {
    private ReceiverFlagSupport() {
    }

    /**
     * Whether registerReceiver takes the exported/not-exported flags (Android 13, API 33, on).
     */
    static boolean isAvailable() {
        return Build.VERSION.SDK_INT >= 33;
    }
}
