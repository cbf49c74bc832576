/*
 * Supplies FaceApi instances by calling NetworkModule.provideFaceApi with an OkHttpClient pulled
 * from the given provider, making a new call on every get(). DaggerAppComponent caches the result
 * through DoubleCheck, so the module runs once there.
 */
package app.portal.di;

import com.rallevex.portalmobile.api.FaceApi;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class FaceApiFactory implements Provider {
  public final NetworkModule module;

  public final Provider<OkHttpClient> okHttpClientProvider;

  public FaceApiFactory(NetworkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static FaceApiFactory create(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new FaceApiFactory(module, okHttpClientProvider);
  }

  public static FaceApi provideFaceApi(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return requireFaceApi(module, okHttpClientProvider.get());
  }

  /**
   * A null from the module becomes a NullPointerException carrying the message below, so a FaceApi
   * returned from here is never null.
   */
  public static FaceApi requireFaceApi(NetworkModule module, OkHttpClient okHttpClient) {
    FaceApi instance = module.provideFaceApi(okHttpClient);
    Preconditions.checkNotNull(instance, "Cannot return null from a non-@Nullable @Provides method");
    return (FaceApi) instance;
  }

  @Override
  public FaceApi get() {
    return provideFaceApi(module, okHttpClientProvider);
  }
}
