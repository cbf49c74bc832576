/*
 * Opens the system picker for images or videos once runtime permissions are granted, then shows
 * the chosen item in a PreviewFragment. The Media for that fragment is built from the AlbumConfig
 * held by CameraManager. onCreate clears the auto cache directory on an IO coroutine and launches
 * the permission request. A full grant opens the picker, while a refusal shows a dialog that
 * reports ResultCode.Code5 to CameraManager and finishes. Each picker result either creates the
 * fragment or, for later picks started through remakeClosure, hands the new Media to the existing
 * fragment.
 */
package com.velvafen.camera.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.velvafen.camera.CameraManager
import com.velvafen.camera.R
import com.velvafen.camera.config.AlbumConfig
import com.velvafen.camera.enumerate.ResultCode
import com.velvafen.camera.pojo.been.Media
import com.velvafen.camera.ui.fragments.PreviewFragment
import com.velvafen.camera.utils.FileUtil
import com.velvafen.camera.utils.PermissionUtils
import com.velvafen.camera.utils.Utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AlbumActivity : AppCompatActivity() {

    private var previewFragment: PreviewFragment? = null

    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private val PICK_IMAGE_REQUEST = 1000

    /**
     * Stays Uri.EMPTY until a pick returns, and a result that carries no data also leaves it
     * EMPTY.
     */
    private var selectedUri = Uri.EMPTY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cm_activity_album)
        lifecycleScope.launch(Dispatchers.IO) {
            FileUtil.deleteFile(FileUtil.getAutoCacheDir(this@AlbumActivity))
        }
        permissionRequest.launch(PermissionUtils.permissions.toTypedArray())

    }

    /**
     * Registered as a field initializer so that registration happens before the activity starts,
     * which the Activity Result API requires.
     */
    private val permissionRequest: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        val isAllPermissionGranted = result?.all { it.value } ?: false
        if (isAllPermissionGranted) {
            openGallery()
        } else {
            // If PermissionUtils reports everything granted despite this result, neither branch
            // runs and the picker is not opened.
            if (!PermissionUtils.allPermissionsGranted(this)) {
                val message = getString(R.string.cm_message_no_permissions)
                Utils.showDialog(this,
                    message
                ) { _, _ ->
                    CameraManager.instance.callbackFinishSDK(
                        ResultCode.Code5.code(),
                        getString(R.string.cm_no_permissions),
                        this@AlbumActivity,
                        "",
                        false,
                        ""
                    )
                    finish()
                }
            }
        }
    }

    private fun getMediaType(): String {
        val resourceType = intent.getIntExtra("resourceType", AlbumResourceType.ALL.value)
        return when {
            resourceType == AlbumResourceType.PHOTO_ONLY.value -> "image/*"
            resourceType == AlbumResourceType.VIDEO_ONLY.value -> "video/*"
            else -> "image/* video/*"
        }
    }

    @SuppressLint("IntentReset")
    private fun openGallery() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = getMediaType()
        startActivityForResult(intent, PICK_IMAGE_REQUEST)
    }

    /**
     * Back presses do nothing here, so this screen closes through finish() calls instead.
     */
    override fun onBackPressed() {
        //禁用默认关闭action
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // Without an AlbumConfig there are no size or compression settings to build a Media
            // from, so the screen just closes.
            if(CameraManager.instance.mConfig !is AlbumConfig) {
                finish()
                return
            }
            val mConfig = CameraManager.instance.mConfig as AlbumConfig
            selectedUri = data.data ?: Uri.EMPTY
            val selectedMedia = Media(
                selectedUri, false, mConfig.photoIgnoreSize, mConfig.compressionFailUpload,
                mConfig.needCompression
            )

            // The first successful pick creates the fragment. Later picks, started by
            // remakeClosure, reuse it through updateWithMedia.
            if (this.previewFragment == null) {
                val args = Bundle()
                args.putParcelable("item", selectedMedia)
                this.previewFragment = PreviewFragment()
                previewFragment?.arguments = args
                previewFragment?.isAlbum = true
                previewFragment?.remakeClosure = {
                    openGallery()
                }
                supportFragmentManager.beginTransaction()
                    .replace(R.id.root_layout, previewFragment ?: PreviewFragment()).commit()
            } else {
                previewFragment?.updateWithMedia(selectedMedia)
            }
        } else {
            // A cancelled or failed pick closes the activity only before any preview exists. After
            // that, the current preview stays on screen.
            if (previewFragment == null) {
                finish()
            }
        }
    }

}
