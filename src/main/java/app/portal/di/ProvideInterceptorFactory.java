package app.portal.di;

import app.http.logging.LoggingInterceptor;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provider of the LoggingInterceptor. It calls the module on every get(); single-instance caching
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

  public static LoggingInterceptor provideInterceptor(NetworkModule module) {
    return requireInterceptor(module);
  }

  public static LoggingInterceptor requireInterceptor(NetworkModule module) {
    LoggingInterceptor instance = module.provideLogInterceptor();
    // A null from the module throws NullPointerException carrying this message.
    Preconditions.checkNotNull(instance, "Cannot return null from a non-@Nullable @Provides method");
    return (LoggingInterceptor) instance;
  }

  @Override
  public LoggingInterceptor get() {
    return provideInterceptor(module);
  }
}
