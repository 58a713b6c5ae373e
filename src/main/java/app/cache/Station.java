package app.cache;

import android.content.Context;

/**
 * Names the cache's directory after the package.
 */
final class Station {
    private Station() {
    }

    static String cacheDirectory(Context context) {
        return context.getPackageName();
    }
}
