/*
 * Application entry point that builds the Dagger component, then sets up crash reporting, the
 * indexed default EventBus, device info, config, logging, HTTP DNS, uploads, upgrades, activity
 * tracking and the notification channel, in that order. The static instance is set first and
 * guards against a second run. initAppComponent must precede initCrashReport, which reads the
 * current user id from the component, and initUploadSdk, which reuses the component's
 * OkHttpClient. topActivityRef weakly tracks the resumed activity judged to be on top of the task.
 */
package com.rallevex.portalmobile.base

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.ProcessLifecycleOwner
import com.velvafen.config.ConfigManager
import com.velvafen.mobile.android.module.uploadlibrary.UploadFileUtils
import upload.AppId
import upload.UploadManager
import upload.UploadRequestBuilder
import com.rallevex.portalmobile.immortal.utils.ForeBackObserver
import com.weltetia.sdk.baseinfo.BaseInfo
import com.weltetia.sdk.baseinfo.BaseInfoConfig
import com.weltetia.sdk.jdcrashreport.JDCrashReportConfig
import com.weltetia.sdk.jdcrashreport.JdCrashReport
import com.weltetia.sdk.jdcrashreport.baseinfo.provider.BaseInfoProvider
import app.portal.EventSubscriberIndex
import app.portal.common.AppContext
import app.portal.common.DeviceInfo
import app.portal.notify.NotificationHelper
import app.portal.di.AppComponent
import app.portal.di.ApplicationModule
import app.portal.di.DaggerAppComponent
import app.portal.di.NetworkModule
import app.logging2.DadaLogInitializer as LogInitializer
import app.bootstrap.AppConfig
import com.portal.app.util.ForegroundMonitor
import app.bootstrap.LogUtil2
import app.portal.mobile.bootstrap.LogUtil
import app.bootstrap.UpgradeManager
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasActivityInjector
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusException
import java.lang.ref.WeakReference

open class PortalApplication : Application(), HasActivityInjector {

    companion object {
        /**
         * Set in onCreate before any other setup; the base activity and fragment reach the
         * component through it.
         */
        @JvmStatic
        var instance: PortalApplication? = null
    }

    /**
     * Not assigned in this class, so it must be injected before activityInjector is called;
     * reading an uninitialized lateinit throws.
     */
    lateinit var dispatchingAndroidInjector: DispatchingAndroidInjector<Activity>

    var appComponent: AppComponent? = null

    override fun activityInjector(): DispatchingAndroidInjector<Activity> {
        return dispatchingAndroidInjector
    }

    override fun onCreate() {
        super.onCreate()
        // If instance is already set, every later step is skipped, so setup runs at most once
        // while the static field holds a value.
        if (instance != null) {
            return
        }
        instance = this
        AppContext.init(this)
        initAppComponent()

        initCrashReport()

        // The index lets EventBus find subscribers without reflection. installDefaultEventBus
        // throws EventBusException if the default bus already exists; that exception is only
        // printed, and the existing bus is left without this index.
        try {
            val builder = EventBus.builder()
            builder.addIndex(EventSubscriberIndex())
            builder.installDefaultEventBus()
        } catch (e: EventBusException) {
            e.printStackTrace()
        }

        LogUtil2.setDebug(LogUtil.isDebugEnabled)
        val deviceInfoHelper = DeviceInfo.DeviceInfoHelper
        deviceInfoHelper.collectInfo(this)
        deviceInfoHelper.loadIds()

        AppConfig.init(this)
        LogInitializer.init(this)
        deviceInfoHelper.initHttpDns(this)
        UploadFileUtils.getInstance().init(false, NetworkModule.uploadHost)

        // 初始化上传服务
        initUploadSdk()

        UpgradeManager.init()
        registerActivityCallbacks()

        NotificationHelper.createDefaultChannel(this)

        // 用来监听 App 生命周期状态
        ProcessLifecycleOwner.get().lifecycle.addObserver(ForeBackObserver())
    }

    var topActivityRef: WeakReference<Activity>? = null

    fun recordActivity(activityWeakReference: WeakReference<Activity>) {
    }

    fun registerActivityCallbacks() {
        topActivityRef = WeakReference(null)
        var preActivityRef: WeakReference<Activity>? = WeakReference(null)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                recordActivity(WeakReference(activity))
            }

            override fun onActivityStarted(activity: Activity) { }
            // Before Android 10, every resumed activity becomes the top one. From Android 10 on,
            // the activity is recorded only if its class matches the top of getRunningTasks(1),
            // which reports only the app's own tasks. An empty list or a null topActivity throws,
            // and the catch then records the activity anyway.
            override fun onActivityResumed(activity: Activity) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    topActivityRef = WeakReference(activity)
                } else {
                    try {
                        val mActivityManager =
                            getSystemService(ACTIVITY_SERVICE) as ActivityManager
                        val runningTaskInfos = mActivityManager.getRunningTasks(1)
                        if (runningTaskInfos != null) {
                            val topActivityName: String =
                                runningTaskInfos[0].topActivity!!.className
                            // Matching by class name lets any instance of the top class pass; the
                            // identity check then skips rewrapping an activity already held.
                            if (activity.componentName.className == topActivityName) {
                                if (activity != topActivityRef?.get()) {
                                    topActivityRef = WeakReference(activity)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        if (activity != topActivityRef?.get()) {
                            topActivityRef = WeakReference(activity)
                        }
                    }
                }
            }

            override fun onActivityPaused(activity: Activity) { }
            override fun onActivityStopped(activity: Activity) { }
            override fun onActivitySaveInstanceState(
                activity: Activity,
                outState: Bundle
            ) { }
            override fun onActivityDestroyed(activity: Activity) { }
        })
    }

    /**
     * Reads the endpoint from ConfigManager with an empty default. It reuses the component's
     * OkHttpClient, which is null if initAppComponent has not run, and registers an UploadListener
     * for the engine's step events and final result.
     */
    fun initUploadSdk() {
        val endPoint = ConfigManager.instance
            .getConfigByDb("a_portal_new_upload_sdk_upload_config", "")
        val uploadOptions = UploadRequestBuilder()
        uploadOptions.fileKey = NetworkModule.signatureUrl
        uploadOptions.httpClient = PortalApplication.instance?.appComponent?.okHttpClient
        uploadOptions.source = AppId.A_PORTAL
        uploadOptions.endpoint = endPoint
        uploadOptions.uploader = UploadListener()
        UploadManager.init(this, uploadOptions, LogUtil.isDebugEnabled)
    }

    fun initAppComponent() {
        val networkModule = NetworkModule()
        appComponent = DaggerAppComponent.builder()
            .setNetworkModule(networkModule)
            .setAppModule(ApplicationModule(this))
            .build()
    }

    /**
     * Registers the foreground callback first, so isForeground is kept current before BaseInfo's
     * background check reads it. The privacy check always passes. The user id is taken at this
     * moment and is empty when no user is stored.
     */
    fun initCrashReport() {
        registerForegroundCallback()
        val baseInfoConfig = BaseInfoConfig.Builder()
            .setContext(this)
            .setPrivacyCheck { true }
            .setBackForegroundCheck { ForegroundMonitor.isForeground }
            .build()

        BaseInfo.init(baseInfoConfig, false)

        val config = JDCrashReportConfig.Builder()
            .setContext(this.applicationContext)
            .setUserId(appComponent?.userRepository?.user?.userId?.toString() ?: "")
            .setAppKey("YOUR_CRASH_REPORT_APP_KEY")
            .setBasicInfoProvider(BaseInfoProvider())
            .setVersionName("1.8.4")
            .setCustomCrashReporter(CrashReporter())
            .build()


        JdCrashReport.init(config, true)
    }

    fun registerForegroundCallback() {
        ForegroundMonitor.get(this).addCallback(ForegroundListener())
    }
}
