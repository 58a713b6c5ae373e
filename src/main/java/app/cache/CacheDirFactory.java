/*
 * Supplies a String for dependency injection: each request takes a Context from the provider and
 * passes it to CacheDirModule.cacheDirectory, rejecting a null result.
 */
package app.cache;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CacheDirFactory implements Factory<String> {
  private final Provider<Context> contextProvider;

  public CacheDirFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public String get() {
    // The Context provider is read on every call, so each get() computes the value again instead
    // of keeping it in this factory.
    return provideCacheDirectory(contextProvider.get());
  }

  public static CacheDirFactory create(Provider<Context> contextProvider) {
    return new CacheDirFactory(contextProvider);
  }

  // Fails with the given message when the module yields null.
  public static String provideCacheDirectory(Context context) {
    return Preconditions.checkNotNull(CacheDirModule.cacheDirectory(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
