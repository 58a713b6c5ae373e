package app.cache;

import android.content.Context;

/**
 * Names the cache's directory after the package.
 */
final class CacheDirModule {
    private CacheDirModule() {
    }

    static String cacheDirectory(Context context) {
        return context.getPackageName();
    }
}
