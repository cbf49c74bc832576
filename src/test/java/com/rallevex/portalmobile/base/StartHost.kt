package com.rallevex.portalmobile.base

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.bootstrap.DevPrefsHolder
import app.portal.mobile.bootstrap.LogUtil
import com.rallevex.portalmobile.entity.UserDetail
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.PortalStubServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Runs the app in Robolectric the way Android does: a new process (the Application, whose
 * debug settings already point at the stand-in server on this machine), then the launcher
 * activity, then each activity an activity starts, while the main looper runs.
 */
class StartHost {
    /**
     * The app's Application. Before PortalApplication.onCreate runs, it starts the stand-in server and
     * writes the developer settings (debug switch, dev hosts) that SwitchHostActivity edits.
     */
    class LauncherApp : PortalApplication() {
        override fun onCreate() {
            // A new Application is a new process: nothing of an earlier one is kept but its settings.
            instance = null
            val prefs = getSharedPreferences(DevPrefsHolder.PREFS_NAME, Context.MODE_PRIVATE)
            // A restart of the same install keeps its settings and its server; a new install starts both.
            if (server == null || !prefs.contains(LogUtil.KEY_DEBUG_ENABLED)) {
                server?.stop()
                val s = PortalStubServer.start(0)
                server = s
                // The performance monitor's rule and report addresses (its own settings, app.sysinfo.ServerConfig).
                app.sysinfo.ServerConfig.ruleUrl = s.url() + "/app_monitor/v3/getRule"
                app.sysinfo.ServerConfig.reportUrl = s.url() + "/app_monitor/v3/report"
                // The identity SDK's host (its own setting).
                com.selroza.risk.jdcn.common.network.FsHttpManager.setHostOverride(s.url())
                prefs.edit()
                    .putBoolean(LogUtil.KEY_DEBUG_ENABLED, true)
                    .putString("dev_api_host", s.url())
                    .putString("dev_portal_api_host", s.url())
                    .putString("dev_config_api_host", s.url() + "/")
                    .putString("dev_service_api_host", s.url() + "/")
                    .putString("dev_log_api_host", s.url() + "/")
                    .putString("dev_dauth_api_host", s.url() + "/")
                    .putString("dev_mp_api_host", s.url())
                    .putString("dev_upload_api_host", s.url())
                    .commit()
            }
            createProviders(this)
            super.onCreate()
            created = true
        }
    }

    companion object {
        var server: PortalStubServer? = null
        var created = false

        /**
         * What Android does before Application.onCreate (Robolectric 4.18.1 can, but only when its test environment's
         * setInstallContentProviders(true) is called, which its runner never does): creates each content provider
         * the package's manifest declares and attaches it to the Application.
         */
        fun createProviders(app: Application) {
            val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
            for (p in info.providers.orEmpty().sortedByDescending { it.initOrder }) {
                (Class.forName(p.name).getDeclaredConstructor().newInstance() as ContentProvider).attachInfo(app, p)
            }
        }
    }

    val app: PortalApplication get() = RuntimeEnvironment.getApplication() as PortalApplication
    private val controllers = ArrayList<ActivityController<out Activity>>()
    /** Each activity shown, in order. */
    val shown = ArrayList<Activity>()

    /** The activity on top: the last one started that is not finishing. */
    val top: Activity? get() = shown.lastOrNull { !it.isFinishing } ?: shown.lastOrNull()

    /** Starts the launcher activity from the launcher intent of the manifest. */
    fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no launcher activity in the manifest")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return start(intent)
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val previous = top
        val controller = Robolectric.buildActivity(cls, intent)
        controllers.add(controller)
        shown.add(controller.get())
        if (previous != null && !previous.isFinishing) controllerOf(previous).pause()
        // As on Android, an activity that finishes in onCreate is never started nor shown.
        controller.create()
        if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible()
        if (previous != null && !previous.isFinishing) controllerOf(previous).stop()
        return controller.get()
    }

    /**
     * Lets the main looper run for the given time (the app's own network calls on other threads
     * come back meanwhile), starting each activity that is started and ending finished ones.
     */
    fun run(millis: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + millis * 3 + 2000
        var clock = 0L
        while (clock < millis && System.currentTimeMillis() < end) {
            looper.idleFor(Duration.ofMillis(50))
            clock += 50
            Thread.sleep(5)
            followStarts()
        }
        looper.idle()
        followStarts()
    }

    /** The Home key: the activity on top is paused and stopped. */
    fun home() { controllerOf(top!!).pause().stop() }

    /** Back to the app from Home: the activity on top is restarted (started again) and resumed. */
    fun back() { controllerOf(top!!).restart().resume() }

    fun controllerOf(activity: Activity) = controllers.first { it.get() === activity }

    private fun followStarts() {
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: break
            if (next.component == null || next.component!!.packageName != app.packageName) continue
            start(next)
        }
        for (c in controllers) {
            if (c.get().isFinishing) end(c)
        }
    }

    private fun end(c: ActivityController<out Activity>) {
        val a = c.get()
        if (a.isDestroyed) return
        when ((a as LifecycleOwner).lifecycle.currentState) {
            Lifecycle.State.RESUMED -> c.pause().stop()
            Lifecycle.State.STARTED -> c.stop()
            else -> {}
        }
        c.destroy()
    }

    /** The user of stubs/server/data.json as the app keeps it after login. */
    fun userDetail(userId: Long): UserDetail {
        val u = server!!.user(userId)
        return UserDetail().apply {
            this.userId = userId
            userName = u.getString("userName")
            chineseName = u.getString("chineseName")
            phone = u.getString("phone")
        }
    }

    fun visibleTexts(activity: Activity): List<String> = visibleTexts(activity.window.decorView)

    /** The texts of the visible text views under the view, in layout order. */
    fun visibleTexts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** Draws the activity's window into a PNG file. */
    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Ends the process: its activities are destroyed (they leave the event bus), the app is gone, the server stops. */
    fun stop() {
        controllers.reversed().forEach { end(it) }
        PortalApplication.instance = null
        server?.stop()
        server = null
    }
}
