/*
 * Base for the camera fragments that use view binding. Once the view exists, it checks
 * permissions, requests any that are missing, and calls the onPermissionGranted hook when all are
 * granted. A denial shows a dialog that reports a no-permissions result through CameraManager and
 * closes the activity. Helpers build output paths, delete cached files and navigate to the preview
 * screen.
 */
package com.velvafen.camera.ui.fragments

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import androidx.viewbinding.ViewBinding

import com.velvafen.camera.CameraManager
import com.velvafen.camera.R
import com.velvafen.camera.enumerate.ResultCode
import com.velvafen.camera.pojo.been.Media
import com.velvafen.camera.utils.FileUtil
import com.velvafen.camera.utils.PermissionUtils
import com.velvafen.camera.utils.Utils

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class BaseFragment<B : ViewBinding>(
    private val fragmentLayout: Int
) : Fragment() {

    abstract val binding: B
    abstract fun onBackPressed()

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the fragment is started. Every requested permission must be granted, and a
     * single denial takes the dialog path.
     */
    private val permissionRequest =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            if (permissions.all { it.value }) {
                onPermissionGranted()
            } else {
                Utils.showDialog(requireContext(), getString(R.string.cm_message_no_permissions)){ _, _ ->
                    callbackFinsh(
                        ResultCode.Code5.code(),
                        getString(R.string.cm_no_permissions),
                        "",
                        hadCompression = false,
                        finishPage = true,
                        mediaType = ""
                    )}
            }
        }

    /**
     * Reports the result to CameraManager first, then finishes the hosting activity only when
     * finishPage is true.
     */
    fun callbackFinsh(code:Int,msg:String?,path:String?,hadCompression:Boolean,finishPage: Boolean,mediaType:String){
        CameraManager.instance.callbackFinishSDK(
            code,
            msg,
            requireActivity(),
            path,
            hadCompression = hadCompression,
            mediaType
        )
        if (finishPage) requireActivity().finish()
    }

    /**
     * Recomputed on every access, and requireContext throws if the fragment is not attached.
     */
    val outputDirectory: File get() = FileUtil.getAutoCacheDir(requireContext())

    /**
     * 打开预览界面
     */
    fun openPreview(media: Media){
        val bundle = Bundle().apply {
            putParcelable("item", media)
        }
        // Posted to the view's message queue, so navigation runs after the current main-thread
        // work, and nothing happens if there is no view.
        view?.post {
            if (media.isVideo) {
                Navigation.findNavController(requireView())
                    .navigate(R.id.action_video_to_preview, bundle)
            } else {
                Navigation.findNavController(requireView())
                    .navigate(R.id.action_camera_to_preview, bundle)
            }
        }
    }

    open fun getSDcardDCIMFile(suffix:String):String{
        // Only builds the path and creates nothing: suffix ".mp4" at millisecond 12345 gives
        // <external storage>/DCIM/CM-VID12345.mp4.
        return Environment.getExternalStorageDirectory().absolutePath + File.separator + "DCIM" + File.separator+ "CM-VID"+ System.currentTimeMillis()+suffix;
    }


    open fun onPermissionGranted() {}

    fun deleteFileOrDirectory(file: File?) {
        // Runs on the IO dispatcher in lifecycleScope, so it is cancelled with the fragment. A
        // null file deletes the whole auto cache directory, but only when CameraManager holds a
        // context.
        lifecycleScope.launch(Dispatchers.IO) {
            if (file != null) {
                FileUtil.deleteFile(file)
            } else {
                CameraManager.instance.mContext?.let { context ->
                    val outputDir = FileUtil.getAutoCacheDir(context)
                    FileUtil.deleteFile(outputDir)
                }
            }
        }
    }

    /**
     * 创建文件
     */
    fun createFile(baseFolder: File, extension: String): File {
        // Names the file after the current millisecond, for example 12345.jpg. The file itself is
        // not created here.
        return File(baseFolder, "${System.currentTimeMillis()}.$extension")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Tied to viewLifecycleOwner, so the callback is removed with the view. Because it is
        // enabled, it intercepts every back press, and onBackPressed runs only when
        // Utils.isFastClick returns true.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,
            object :
                OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // 在这里实现返回键的拦截逻辑
                    if (Utils.isFastClick()) onBackPressed()
                }
            })
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When permissions are already granted, the request is skipped and the hook is called at
        // once.
        if (PermissionUtils.allPermissionsGranted(requireContext())) {
            onPermissionGranted()
        } else {
            permissionRequest.launch(PermissionUtils.permissions.toTypedArray())
        }
    }
}
