/*
 * Builds the application's object graph. A Builder collects NetworkModule and ApplicationModule,
 * the constructor wires one cached provider per shared service, and the getters hand those
 * services out. The network chain runs from the logging interceptor to one OkHttpClient, which
 * then feeds the portal, config, face and push clients; the UserRepository comes from
 * ApplicationModule alone. The two inner injector classes hold no state of their own and build a
 * new presenter for each injection from the component's shared providers.
 */
package app.portal.di;

import com.rallevex.portalmobile.MainActivity;
import com.rallevex.portalmobile.api.ConfigClient;
import com.rallevex.portalmobile.api.FaceApi;
import com.rallevex.portalmobile.api.PortalClient;
import com.rallevex.portalmobile.api.PushClient;
import com.rallevex.portalmobile.ui.activity.AboutPortalActivity;
import com.rallevex.portalmobile.ui.activity.CompanyListActivity;
import com.rallevex.portalmobile.ui.activity.LoginActivity;
import com.rallevex.portalmobile.ui.activity.SwitchRoleActivity;
import com.rallevex.portalmobile.ui.fragment.WorkSpaceFragment;

import okhttp3.logging.HttpLoggingInterceptor;
import app.portal.MainPresenter;
import app.portal.PresenterInjector;
import user.repository.UserRepository;
import app.presenter.AboutPresenter;
import app.presenter.CompanyListPresenter;
import app.presenter.LoginPresenter;
import app.presenter.SwitchRolePresenter;
import app.presenter.WorkSpacePresenter;
import app.inject.presenter.AboutPortalInjector;
import app.inject.presenter.CompanyListInjector;
import app.inject.presenter.LoginInjector;
import app.inject.presenter.SwitchRoleInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Each provider field is assigned in initialize, which the constructor runs, and is read by the
   * getters and the inner injectors.
   */
  public Provider<OkHttpClient> okHttpClientProvider;

  public Provider<HttpLoggingInterceptor> interceptorProvider;

  public Provider<PortalClient> portalClientProvider;

  public Provider<UserRepository> repositoryProvider;

  public Provider<ConfigClient> configClientProvider;

  public Provider<FaceApi> faceApiProvider;

  public Provider<PushClient> pushClientProvider;

  public DaggerAppComponent(Builder builder) {
    initialize(builder);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here. Each create call captures the current value of a provider field, so
   * interceptorProvider must be set before okHttpClientProvider, and okHttpClientProvider before
   * the four client factories. If a line moved later, a factory would hold null and fail on its
   * first get().
   */
  public final void initialize(final Builder builder) {
    // DoubleCheck.provider caches the first value returned and gives it back on every later get(),
    // so the module is called once per service. Nothing is built here; each service is built on
    // its first get().
    this.interceptorProvider = DoubleCheck.provider(ProvideInterceptorFactory.create(builder.networkModule));
    this.okHttpClientProvider = DoubleCheck.provider(OkHttpClientFactory.create(builder.networkModule, interceptorProvider));
    this.portalClientProvider = DoubleCheck.provider(PortalClientFactory.create(builder.networkModule, okHttpClientProvider));
    this.configClientProvider = DoubleCheck.provider(ConfigClientFactory.create(builder.networkModule, okHttpClientProvider));
    this.faceApiProvider = DoubleCheck.provider(FaceApiFactory.create(builder.networkModule, okHttpClientProvider));
    // The repository depends only on appModule, which build() guarantees is set.
    this.repositoryProvider = DoubleCheck.provider(AppRepositoryFactory.create(builder.appModule));
    this.pushClientProvider = DoubleCheck.provider(PushClientFactory.create(builder.networkModule, okHttpClientProvider));
  }

  @Override
  public OkHttpClient getOkHttpClient() {
    return okHttpClientProvider.get();
  }

  @Override
  public UserRepository getUserRepository() {
    return repositoryProvider.get();
  }

  @Override
  public PortalClient getPortalClient() {
    return portalClientProvider.get();
  }

  @Override
  public ConfigClient getConfigClient() {
    return configClientProvider.get();
  }

  @Override
  public FaceApi getFaceApi() {
    return faceApiProvider.get();
  }

  @Override
  public PushClient getPushClient() {
    return pushClientProvider.get();
  }

  /**
   * Each call returns a new ActivitySubcomponentImpl, but all instances share the component's
   * providers, so they differ only as objects.
   */
  @Override
  public ActivityInjector getActivityInjector() {
    return new ActivitySubcomponentImpl();
  }

  @Override
  public WorkSpaceInjector getWorkSpaceInjector() {
    return new FragmentSubcomponentImpl();
  }

  public static final class Builder {
    public NetworkModule networkModule;
    public ApplicationModule appModule;

    public Builder() {
    }

    /**
     * Passing null throws NullPointerException here rather than at build().
     */
    public Builder setNetworkModule(NetworkModule module) {
      this.networkModule = Preconditions.checkNotNull(module);
      return this;
    }

    public Builder setAppModule(ApplicationModule module) {
      this.appModule = Preconditions.checkNotNull(module);
      return this;
    }

    /**
     * A missing NetworkModule is replaced by a fresh default instance, while a missing
     * ApplicationModule throws IllegalStateException. For example, builder().build() with no
     * setters fails on the application module.
     */
    public AppComponent build() {
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (appModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }
  }

  public final class ActivitySubcomponentImpl implements ActivityInjector {
    @Override
    public void injectLoginActivity(LoginActivity activity) {
      injectLoginActivity2(activity);
    }

    @Override
    public void injectCompanyListActivity(CompanyListActivity activity) {
      injectCompanyListActivity2(activity);
    }

    @Override
    public void injectSwitchRoleActivity(SwitchRoleActivity activity) {
      injectSwitchRoleActivity2(activity);
    }

    @Override
    public void injectAboutPortalActivity(AboutPortalActivity activity) {
      injectAboutPortalActivity2(activity);
    }

    @Override
    public void injectMainActivity(MainActivity activity) {
      injectMainActivity2(activity);
    }

    /**
     * The presenter is new for every injection, but the PortalClient inside it is the shared
     * cached one. The returned activity is the same object that was passed in.
     */
    public final MainActivity injectMainActivity2(MainActivity activity) {
      PresenterInjector.injectPresenter(activity, createMainPresenter());
      return activity;
    }

    public final MainPresenter createMainPresenter() {
      return new MainPresenter(portalClientProvider.get());
    }

    public final LoginActivity injectLoginActivity2(LoginActivity activity) {
      LoginInjector.injectPresenter(activity, createLoginPresenter());
      return activity;
    }

    public final CompanyListActivity injectCompanyListActivity2(CompanyListActivity activity) {
      CompanyListInjector.injectPresenter(activity, createCompanyListPresenter());
      return activity;
    }

    public final SwitchRoleActivity injectSwitchRoleActivity2(SwitchRoleActivity activity) {
      SwitchRoleInjector.injectPresenter(activity, createSwitchRolePresenter());
      return activity;
    }

    public final AboutPortalActivity injectAboutPortalActivity2(AboutPortalActivity activity) {
      AboutPortalInjector.injectPresenter(activity, createAboutPortalPresenter());
      return activity;
    }

    /**
     * LoginPresenter is the only presenter here that also receives the UserRepository; the others
     * get only the PortalClient.
     */
    public final LoginPresenter createLoginPresenter() {
      return new LoginPresenter(portalClientProvider.get(), repositoryProvider.get());
    }

    public final SwitchRolePresenter createSwitchRolePresenter() {
      return new SwitchRolePresenter(portalClientProvider.get());
    }

    public final CompanyListPresenter createCompanyListPresenter() {
      return new CompanyListPresenter(portalClientProvider.get());
    }

    public final AboutPresenter createAboutPortalPresenter() {
      return new AboutPresenter(portalClientProvider.get());
    }
  }

  public final class FragmentSubcomponentImpl implements WorkSpaceInjector {
    @Override
    public void injectWorkSpaceFragment(WorkSpaceFragment fragment) {
      injectWorkSpaceFragment2(fragment);
    }

    public final WorkSpaceFragment injectWorkSpaceFragment2(WorkSpaceFragment fragment) {
      // The fully qualified name is needed because WorkSpaceInjector in this package is the
      // interface this class implements, while this call goes to the helper in
      // app.inject.fragment.
      app.inject.fragment.WorkSpaceInjector.injectPresenter(fragment, createPresenter());
      return fragment;
    }

    public final WorkSpacePresenter createPresenter() {
      return new WorkSpacePresenter(portalClientProvider.get());
    }
  }
}
