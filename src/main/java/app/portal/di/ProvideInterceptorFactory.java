/*
 * Root of the network chain: it needs only NetworkModule, and OkHttpClientFactory consumes the
 * interceptor it supplies, so DaggerAppComponent must build this provider first.
 */
package app.portal.di;

import okhttp3.logging.HttpLoggingInterceptor;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provider of the HttpLoggingInterceptor. It calls the module on every get(); single-instance caching
 * comes from the wrapper in the component.
 */
public final class ProvideInterceptorFactory implements Provider {
  public final NetworkModule module;

  public ProvideInterceptorFactory(NetworkModule module) {
    this.module = module;
  }

  public static ProvideInterceptorFactory create(NetworkModule module) {
    return new ProvideInterceptorFactory(module);
  }

  public static HttpLoggingInterceptor provideInterceptor(NetworkModule module) {
    return requireInterceptor(module);
  }

  /**
   * The result of provideLogInterceptor is null-checked here. A null aborts with
   * NullPointerException and this message instead of reaching OkHttpClient construction.
   */
  public static HttpLoggingInterceptor requireInterceptor(NetworkModule module) {
    HttpLoggingInterceptor instance = module.provideLogInterceptor();
    Preconditions.checkNotNull(instance, "Cannot return null from a non-@Nullable @Provides method");
    return (HttpLoggingInterceptor) instance;
  }

  @Override
  public HttpLoggingInterceptor get() {
    return provideInterceptor(module);
  }
}
