/*
 * Provides PortalClient by handing NetworkModule.providePortalClient the OkHttpClient from its
 * provider and refusing a null result. Every presenter that DaggerAppComponent builds receives
 * this client, and the component's cached provider means they all share one instance.
 */
package app.portal.di;

import com.rallevex.portalmobile.api.PortalClient;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class PortalClientFactory implements Provider {
  public final NetworkModule module;

  public final Provider<OkHttpClient> okHttpClientProvider;

  public PortalClientFactory(NetworkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static PortalClientFactory create(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new PortalClientFactory(module, okHttpClientProvider);
  }

  public static PortalClient providePortalClient(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return requirePortalClient(module, okHttpClientProvider.get());
  }

  /**
   * Takes the client directly, so it can be called without a Provider; get() reaches it through
   * the static provide method.
   */
  public static PortalClient requirePortalClient(NetworkModule module,
      OkHttpClient okHttpClient) {
    PortalClient instance = module.providePortalClient(okHttpClient);
    Preconditions.checkNotNull(instance, "Cannot return null from a non-@Nullable @Provides method");
    return (PortalClient) instance;
  }

  @Override
  public PortalClient get() {
    return providePortalClient(module, okHttpClientProvider);
  }
}
