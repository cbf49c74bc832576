/*
 * Hosts the camera navigation graph and, on a fresh start, moves to the photo or video screen
 * chosen by the CameraConfig page held in CameraManager. On that same fresh start it clears the
 * auto cache directory on an IO coroutine. Both steps are skipped when savedInstanceState is
 * present.
 */
package com.velvafen.camera.ui

import android.os.Bundle
import android.os.PersistableBundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

import com.velvafen.camera.CameraManager
import com.velvafen.camera.R
import com.velvafen.camera.config.CameraConfig
import com.velvafen.camera.utils.FileUtil

import io.microshow.rxffmpeg.RxFFmpegInvoke

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CameraActivity : AppCompatActivity() {

    private var navController: NavController? = null
    private var navHostFragment: NavHostFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cm_activity_main)
        //openDebug
        RxFFmpegInvoke.getInstance().setDebug(true)
        // If the layout has no NavHostFragment, this is null and every later navigation call
        // becomes a no-op.
        navHostFragment =
            supportFragmentManager.findFragmentById(R.id.fragmentNavHost) as NavHostFragment?
        navController = navHostFragment?.navController

        // setGraph shows the graph's start destination. Any other page value, or a config that is
        // not a CameraConfig, leaves the user there.
        navController?.setGraph(R.navigation.cm_nav_graph)
        val mConfig = CameraManager.instance.mConfig
        val config = mConfig as? CameraConfig
        val page = config?.page
        // CAMERA_PHOTO opens the photo screen, CAMERA_VIDEO the video screen
        if (savedInstanceState == null) when (page) {
            CameraConfig.CAMERA_PHOTO -> navController?.navigate(R.id.photoFragment)
            CameraConfig.CAMERA_VIDEO -> navController?.navigate(R.id.videoFragment)
        }
        // Cache cleanup runs only on a fresh start, so an activity recreated with saved state
        // keeps its cached files.
        if (savedInstanceState == null) lifecycleScope.launch(Dispatchers.IO) {
            FileUtil.deleteFile(FileUtil.getAutoCacheDir(this@CameraActivity))
        }
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        // State is intentionally not saved
    }

}
