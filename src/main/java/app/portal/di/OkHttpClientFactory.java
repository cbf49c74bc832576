/*
 * Turns the logging interceptor into the app's OkHttpClient: each get() takes the interceptor from
 * its provider and passes it to NetworkModule.provideOkHttpClient. This client is the one shared
 * dependency of the portal, config, face and push client factories, so a change to how it is built
 * reaches all of them.
 */
package app.portal.di;

import okhttp3.logging.HttpLoggingInterceptor;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class OkHttpClientFactory implements Provider {
  public final NetworkModule module;

  public final Provider<HttpLoggingInterceptor> interceptorProvider;

  public OkHttpClientFactory(NetworkModule module, Provider<HttpLoggingInterceptor> interceptorProvider) {
    this.module = module;
    this.interceptorProvider = interceptorProvider;
  }

  public static OkHttpClientFactory create(NetworkModule module,
      Provider<HttpLoggingInterceptor> interceptorProvider) {
    return new OkHttpClientFactory(module, interceptorProvider);
  }

  /**
   * The interceptor provider is called first, so its null check runs before the client is built.
   */
  public static okhttp3.OkHttpClient provideOkHttpClient(NetworkModule module,
      Provider<HttpLoggingInterceptor> interceptorProvider) {
    return requireOkHttpClient(module, interceptorProvider.get());
  }

  public static okhttp3.OkHttpClient requireOkHttpClient(NetworkModule module,
      HttpLoggingInterceptor interceptor) {
    okhttp3.OkHttpClient instance = module.provideOkHttpClient(interceptor);
    Preconditions.checkNotNull(instance, "Cannot return null from a non-@Nullable @Provides method");
    return (okhttp3.OkHttpClient) instance;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(module, interceptorProvider);
  }
}
