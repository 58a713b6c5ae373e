package app.cache;

import android.content.Context;

import di.BindingFactory;
import di.NullChecks;
import source.ValueSource;

/**
 * Supplies the cache directory path as a binding.
 */
public final class CacheDirFactory implements BindingFactory<String> {
  private final ValueSource<Context> contextProvider;

  public CacheDirFactory(ValueSource<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public String get() {
    // No result is kept, so every get reads the context source again and recomputes the path.
    return provideCacheDirectory(contextProvider.get());
  }

  public static CacheDirFactory create(ValueSource<Context> contextProvider) {
    return new CacheDirFactory(contextProvider);
  }

  // Fails with the given message when the module yields null.
  public static String provideCacheDirectory(Context context) {
    return NullChecks.requireNonNull(Station.cacheDirectory(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
