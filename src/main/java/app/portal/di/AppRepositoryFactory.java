/*
 * Provider that obtains the UserRepository from ApplicationModule on each get() and rejects a null
 * result. DaggerAppComponent wraps it in DoubleCheck, so the module is asked only once.
 */
package app.portal.di;

import user.repository.UserRepository;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppRepositoryFactory implements Provider {
  public final ApplicationModule module;

  public AppRepositoryFactory(ApplicationModule module) {
    this.module = module;
  }

  public static AppRepositoryFactory create(ApplicationModule module) {
    return new AppRepositoryFactory(module);
  }

  public static UserRepository provideRepository(ApplicationModule module) {
    return requireRepository(module);
  }

  /**
   * When the module returns null, checkNotNull throws NullPointerException with this message, so
   * callers never receive a null repository.
   */
  public static UserRepository requireRepository(ApplicationModule module) {
    UserRepository instance = module.getUserRepository();
    Preconditions.checkNotNull(instance, "Cannot return null from a non-@Nullable @Provides method");
    return (UserRepository) instance;
  }

  @Override
  public UserRepository get() {
    return provideRepository(module);
  }
}
