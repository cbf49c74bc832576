/*
 * Builds a ConfigClient from NetworkModule on each get(), passing it the OkHttpClient taken from
 * the injected provider, and fails on a null result. In DaggerAppComponent that provider is the
 * cached shared client, so every ConfigClient built here uses the same OkHttpClient.
 */
package app.portal.di;

import com.rallevex.portalmobile.api.ConfigClient;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ConfigClientFactory implements Provider {
  public final NetworkModule module;

  public final Provider<OkHttpClient> okHttpClientProvider;

  public ConfigClientFactory(NetworkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static ConfigClientFactory create(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new ConfigClientFactory(module, okHttpClientProvider);
  }

  /**
   * The OkHttpClient is fetched before the module is called, so an error while building the client
   * surfaces here before any ConfigClient work starts.
   */
  public static ConfigClient provideConfigClient(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return requireConfigClient(module, okHttpClientProvider.get());
  }

  public static ConfigClient requireConfigClient(NetworkModule module, OkHttpClient okHttpClient) {
    ConfigClient instance = module.provideConfigClient(okHttpClient);
    Preconditions.checkNotNull(instance, "Cannot return null from a non-@Nullable @Provides method");
    return (ConfigClient) instance;
  }

  @Override
  public ConfigClient get() {
    return provideConfigClient(module, okHttpClientProvider);
  }
}
