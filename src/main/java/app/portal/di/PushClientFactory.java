/*
 * Creates a PushClient through NetworkModule.providePushClient, passing the OkHttpClient obtained
 * from the injected provider on each get(). Like the other client factories, it does no caching of
 * its own; DaggerAppComponent wraps it in DoubleCheck, so one PushClient is shared across the app.
 */
package app.portal.di;

import com.rallevex.portalmobile.api.PushClient;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class PushClientFactory implements Provider {
  public final NetworkModule module;

  public final Provider<OkHttpClient> okHttpClientProvider;

  public PushClientFactory(NetworkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static PushClientFactory create(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new PushClientFactory(module, okHttpClientProvider);
  }

  public static PushClient providePushClient(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return requirePushClient(module, okHttpClientProvider.get());
  }

  /**
   * A null from the module throws NullPointerException with the message below rather than being
   * returned, so injected PushClient values are never null.
   */
  public static PushClient requirePushClient(NetworkModule module,
      OkHttpClient okHttpClient) {
    PushClient instance = module.providePushClient(okHttpClient);
    Preconditions.checkNotNull(instance, "Cannot return null from a non-@Nullable @Provides method");
    return (PushClient) instance;
  }

  @Override
  public PushClient get() {
    return providePushClient(module, okHttpClientProvider);
  }
}
