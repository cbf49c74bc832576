/*
 * Acts as the single shared entry point that starts the camera or album screens and holds the
 * caller's callback and config for them. Each public call stores the application context and the
 * callback, replaces mConfig when a config is given, and then starts the activity. If the caller
 * is a lifecycle owner, this object observes it. When that owner is destroyed, the stored callback
 * and context are cleared.
 */
package com.velvafen.camera

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.velvafen.camera.callback.CameraCallback
import com.velvafen.camera.config.AlbumConfig
import com.velvafen.camera.config.PhotoConfig
import com.velvafen.camera.config.VideoConfig
import com.velvafen.camera.manager.BaseManager
import com.velvafen.camera.ui.AlbumActivity
import com.velvafen.camera.ui.AlbumResourceType
import com.velvafen.camera.ui.CameraActivity

/**
 * @Description : 相机
 */
class CameraManager : BaseManager(), LifecycleEventObserver {

    /**
     * Always set to the application context, never an Activity, so the singleton does not hold a
     * screen; it is cleared on ON_DESTROY.
     */
    var mContext : Context?=null

    companion object {

        private const val TAG = "CameraManager"

        @JvmStatic
        val instance : CameraManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            CameraManager()
        }
    }

    private fun addLifecycle(ctx : Context){
        // An Application context is not a lifecycle owner, so nothing is observed and release
        // never runs for it.
        if(ctx is LifecycleOwner){
            (ctx as LifecycleOwner).lifecycle.addObserver(this)
        }
    }

    private fun launchIntent(context: Context) {
        val intent = Intent()
        intent.setClass(context, CameraActivity::class.java)
        // NEW_TASK is needed so startActivity works when the context is not an Activity, such as
        // the Application.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /**
     * load intent to CameraActivity
     */
    fun takePhoto(ctx: Context, callback: CameraCallback?, config: PhotoConfig?) {
        mContext = if (ctx is Application) ctx else ctx.applicationContext
        addLifecycle(ctx)
        setCameraCallback(callback)
        // A null config keeps the previous mConfig, so a later call without a config reuses the
        // last one.
        config?.let {
            mConfig = it
        }
        launchIntent(ctx)
    }

    /**
     * load intent to CameraActivity
     */
    fun takeVideo(ctx: Context, callback: CameraCallback?, config: VideoConfig?) {
        mContext = if (ctx is Application) ctx else ctx.applicationContext
        addLifecycle(ctx)
        setCameraCallback(callback)
        config?.let { mConfig = it }
        launchIntent(ctx)
    }

    /**
     * load intent to AlbumActivity
     */
    fun pickPhotoFromAlbum(ctx : Context, resourceType: AlbumResourceType, callback: CameraCallback?, config: AlbumConfig?){
        mContext = if (ctx is Application) ctx else ctx.applicationContext
        addLifecycle(ctx)
        setCameraCallback(callback)
        config?.let { mConfig = it }
        val intent = Intent()
        // The album type is passed as its value under the "resourceType" extra.
        intent.putExtra("resourceType", resourceType.value)
        intent.setClass(ctx, AlbumActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        ctx.startActivity(intent)
    }

    private fun release() {
        instance.cameraCallback = null
        mContext = null
    }

    override fun onStateChanged(lifecycleOwner: LifecycleOwner, event: Lifecycle.Event) {
        // Only ON_DESTROY clears state; all other events are ignored.
        when (event) {
            Lifecycle.Event.ON_DESTROY -> {
                release()
            }
            else -> {}
        }
    }

}
