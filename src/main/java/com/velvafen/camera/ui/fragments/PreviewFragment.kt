/*
 * Shows one captured or album-picked media item in a pager and, on confirm, either returns it as
 * is or runs it through CompressHelper before reporting the result with callbackFinsh.
 * onViewCreated loads the "item" argument once permissions are granted. In album mode,
 * updateWithMedia resolves the Uri to a file path on the worker thread, reads the video duration
 * and rebuilds the item from AlbumConfig settings. btnOk applies the duration and size rules, and
 * the listener receives progress and outcome from the helper. Loading and compression share one
 * lazily created compressDialog, which onDestroyView dismisses and clears.
 */
package com.velvafen.camera.ui.fragments

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.webkit.MimeTypeMap
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.Navigation
import com.velvafen.camera.CameraManager
import com.velvafen.camera.R
import com.velvafen.camera.analyzer.fitSystemWindows
import com.velvafen.camera.analyzer.onPageSelected
import com.velvafen.camera.analyzer.onWindowInsets
import com.velvafen.camera.analyzer.setBottomMargin
import com.velvafen.camera.analyzer.setOnAvoidMultipleClickListener
import com.velvafen.camera.analyzer.setTopMargin
import com.velvafen.camera.callback.CompressListener
import com.velvafen.camera.config.AlbumConfig
import com.velvafen.camera.databinding.CmFragmentPreviewBinding
import com.velvafen.camera.enumerate.ResultCode
import com.velvafen.camera.luban.CompressHelper
import com.velvafen.camera.pojo.been.Media
import com.velvafen.camera.ui.adapter.MediaAdapter
import com.velvafen.camera.ui.dialog.CompressDialog
import com.velvafen.camera.utils.DevLog
import com.velvafen.camera.utils.FileUtil
import com.velvafen.camera.utils.PermissionUtils
import com.velvafen.camera.utils.SingleThreadTool
import com.velvafen.camera.utils.UriUtils
import com.velvafen.camera.utils.Utils
import java.io.File
import java.lang.ref.WeakReference

class PreviewFragment : BaseFragment<CmFragmentPreviewBinding>(R.layout.cm_fragment_preview) {

    /**
     * When true, back finishes the activity, remake calls remakeClosure, and updateWithMedia also
     * resolves the file path and reads the video duration.
     */
    var isAlbum = false

    // 视频时长
    private var videoDuration: Long = 0L

    override val binding : CmFragmentPreviewBinding by lazy{
        CmFragmentPreviewBinding.inflate(layoutInflater)
    }

    /**
     * Set only inside btnOk. compressError reads it, which works because compression is started
     * only from btnOk.
     */
    lateinit var media: Media
    /**
     * Always holds at most one item, because every update clears it before adding.
     */
    var items: MutableList<Media> = mutableListOf()
    private val mediaAdapter = MediaAdapter { _, _ ->

    }
    /**
     * Kept current by the pager's page callback and passed to mediaAdapter.btnOk to pick the
     * confirmed item.
     */
    private var currentPage = 0

    /**
     * Runs only for remake in album mode. If it is null, tapping remake does nothing.
     */
    var remakeClosure: (() -> Unit)? = null

    /**
     * Stays null if there is no context in onViewCreated, and then every compressMedia call is
     * skipped.
     */
    private var compressHelper : CompressHelper? = null

    private var compressDialog : CompressDialog? = null


    private fun adjustInsets() {
        // 适配状态栏/虚拟按键
        activity?.window?.let {
            it.fitSystemWindows()
        }

        // Pushes the back button below the status bar and lifts the remake button above the
        // navigation bar by the system-bar insets.
        binding.btnBack.onWindowInsets { view, windowInsets ->
            val systemInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setTopMargin(systemInsets.top)
        }

        binding.btnRemake.onWindowInsets { view, windowInsets ->
            val systemInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setBottomMargin(systemInsets.bottom)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adjustInsets()


        // Without all permissions no argument is read and the pager stays empty.
        if (PermissionUtils.allPermissionsGranted(requireContext())) {
            // A missing argument or one that is not a Media becomes null, so nothing is loaded.
            val item = requireArguments().getParcelable<Parcelable>("item") as? Media
            item?.let {
                 updateWithMedia(it)
            }
        }

        binding.btnBack.setOnAvoidMultipleClickListener {
            onBackPressed()
        }

        binding.btnRemake.setOnAvoidMultipleClickListener {
            btnRemake()
        }

        binding.btnOk.setOnAvoidMultipleClickListener { btnOk() }

        // listener is a property initialised when the fragment is built, so it already exists
        // here. The fragment holds the strong reference that keeps the WeakReference alive.
        context?.let {
            compressHelper = CompressHelper(it, WeakReference(listener))
        }

    }

    override fun onBackPressed() {
        if (isAlbum) {
            requireActivity().finish()
        } else {
            view?.let { Navigation.findNavController(it).popBackStack() }
        }
    }


    /**
     * Shows the given item at once. In album mode a loading dialog follows, and previewResource
     * later swaps in a rebuilt item.
     */
    fun updateWithMedia(media: Media) {
        binding.pagerPhotos.apply {
            items.clear()
            items.add(media)
            mediaAdapter.submitList(items)
            adapter = mediaAdapter
            onPageSelected { page ->
                currentPage = page
            }
        }

        if (isAlbum) {
            binding.btnRemake.text = "重选"
            showMsg("加载中...")

            // A null uri becomes Uri.EMPTY, so path resolution still runs and its callback still
            // fires.
            val uri = media.uri ?: Uri.EMPTY
            getFileAbsolutePathAsync(uri) { filePath, isPhoto ->
                dealWithResource(filePath, isPhoto)
            }
        }

    }


    override fun onDestroyView() {
        super.onDestroyView()
        DevLog.e("PreviewFragment","onDestroyView")
        deleteFileOrDirectory(null)
        // The dialog is cleared as well as dismissed, so the next showMsg builds a new one from
        // the current context.
        compressDialog?.dismiss()
        compressDialog = null
    }

    /**
     * Example: with videoMinDuration 3000 and a 2000 ms video, the toast reads "视频最短不能少于3秒" and
     * nothing is returned. The duration check runs only in album mode, the only mode that sets
     * videoDuration.
     */
    private fun btnOk() {
        mediaAdapter.btnOk(currentPage) {
            media = it
            if (isAlbum && it.isVideo){
                val config = CameraManager.instance.mConfig
                if (config is AlbumConfig) {
                    if (videoDuration < config.videoMinDuration || videoDuration > config.videoMaxDuration) {
                        val msg = StringBuilder()
                        if (videoDuration < config.videoMinDuration){
                            msg.append("视频最短不能少于")
                            msg.append(config.videoMinDuration / 1000)
                        }else{
                            msg.append("视频最长不能多于")
                            msg.append(config.videoMaxDuration / 1000)
                        }
                        msg.append("秒")
                        context?.let { ctx -> Utils.showToast(ctx, msg.toString()) }
                        return@btnOk
                    }
                }
            }
            // Items that skip compression are returned with their original path and
            // compress=false.
            if (!it.needCompression) {
                callbackSuccess(it.uri?.path,false,if (it.isVideo) "video" else "image")
                return@btnOk
            }
            if (it.isVideo){
                // Videos compare the file against ignoreSize as stored, while images use
                // ignoreSize / 1024. When compareFileSize returns false, the original file is
                // returned uncompressed.
                if (!FileUtil.compareFileSize( File(it.uri?.path!!) , it.ignoreSize)){
                    callbackSuccess(it.uri?.path,false,"video")
                    return@btnOk
                }
                compressHelper?.compressMedia(media)
            }else {
                if (!FileUtil.compareFileSize( File(it.uri?.path!!) , it.ignoreSize / 1024)){
                    callbackSuccess(it.uri?.path,false,"image")
                    return@btnOk
                }
                compressHelper?.compressMedia(media)
            }
        }
    }

    /**
     * In album mode remake hands control to the host through remakeClosure. Otherwise it behaves
     * like back.
     */
    private fun btnRemake() {
        if (isAlbum) {
            remakeClosure?.let { it() }
        } else {
            onBackPressed()
        }
    }

    private val listener = object : CompressListener{
        override fun onCancel() {
            DevLog.e("compressVideo","已取消")
            hideProgress()
        }

        override fun onError(errorMsg: String, mediaType: String) {
            DevLog.e("compressVideo",errorMsg)
            hideProgress()
            compressError(mediaType)
        }

        override fun onProgress(progress: Int, progressTime : Long) {
            DevLog.e("compressVideo","处理进度$progress")
            // A negative progress value is shown as 1%.
            showCompress(if (progress < 0) 1 else progress)
        }


        override fun onStart(isVideo : Boolean) {
            showProgress(isVideo)
        }


        override fun onSuccess(path:String , mediaType: String) {
            if (mediaType == "video") {
                val config = CameraManager.instance.mConfig
                if (config is AlbumConfig) {
                    // A compressed video still larger than videoMaxDataSize produces a toast and
                    // no result, and the dialog is closed.
                    if (FileUtil.compareFileSize(File(path), config.videoMaxDataSize)) {
                        DevLog.e("compressPhoto","压缩成功，但文件大于设定的最大设定")
                        context?.let { Utils.showToast(it, "视频文件过大") }
                        hideProgress()
                        return
                    }
                }
            }
            DevLog.e("compressVideo","处理成功")
            callbackSuccess(path,true,mediaType)
            hideProgress()
        }
    }

    /**
     * 回调成功
     */
    private fun callbackSuccess(path: String?,compress : Boolean,mediaType: String) {
        // Every success result goes out with ResultCode.Code0. The compress flag tells whether
        // path points to compressed output or to the original.
        callbackFinsh(ResultCode.Code0.code(), "成功", path, compress , false, mediaType)
    }

    /**
     * 显示进度
     */
    fun showProgress(isVideo : Boolean) {
        // Video starts at the formatted "0%" text, which showCompress then updates. Photos get a
        // fixed message.
        showMsg(if (isVideo) String.format(resources.getString(R.string.cm_video_compress), "0%") else resources.getString(R.string.cm_photo_compress))
    }

    /**
     * Only updates a dialog that already exists, and does nothing if showMsg has not yet created
     * one.
     */
    fun showCompress(progress: Int) {
        compressDialog?.apply {
            setMsgTxt(String.format(resources.getString(R.string.cm_video_compress), "$progress%"))
        }
    }

    /**
     * 隐藏进度
     */
    fun hideProgress() {
        // Dismisses without clearing, so showMsg can show the same dialog again.
        compressDialog?.dismiss()
    }

    private fun showMsg(msg : String) {
        // Creates the dialog on first use and reuses it afterwards.
        if (compressDialog == null) compressDialog = CompressDialog(requireContext())
        compressDialog?.show()
        compressDialog?.setMsgTxt(msg)
    }

    /**
     * 获取视频时长
     */
    private fun getVideoDuration(videoPath: String): Long {
        // Returns the metadata duration in milliseconds, or 0 when it is missing or reading fails.
        // A 0 then fails any positive videoMinDuration. The retriever is released in every case.
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(videoPath)
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            duration?.toLong() ?: 0L
        } catch (e: Exception) {
            e.printStackTrace()
            0L
        } finally {
            retriever.release()
        }
    }

    /**
     * 压缩失败
     */
    private fun compressError(mediaType: String) {
        // If the item allows upload after a failed compression, the original path is returned as a
        // success. Otherwise the caller gets Code6 with an empty path.
        if (media.compressionFailUpload){
            callbackSuccess(media.uri?.path,false,mediaType)
        }else {
            callbackFinsh(ResultCode.Code6.code(), "压缩失败，请重试", "", false, false, "")
        }
    }

    private fun getFileAbsolutePathAsync(uri: Uri, callback: (String, Boolean) -> Unit) {
        // The path is resolved on the single worker thread and the callback runs on the
        // main thread. A null path is passed on as "".
        val appContext = requireContext().applicationContext
        // The MIME check uses requireActivity, so it runs here on the calling thread before the
        // work moves to the executor.
        val isPhoto = isImage(uri)
        SingleThreadTool.executor.execute {
            val filePath = UriUtils.getFileAbsolutePath(appContext, uri)
            SingleThreadTool.mainHandler.post {
                callback(filePath ?: "", isPhoto)
            }
        }
    }

    private fun getMimeType(uri: Uri): String? {
        val contentResolver = requireActivity().contentResolver

        // The extension is tried first. For example ".../a.jpg" gives image/jpeg, and only URLs
        // without a known extension fall back to the ContentResolver.
        val webMimeType = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))

        return webMimeType ?: contentResolver.getType(uri)
    }

    /**
     * Follows the same pattern: the duration is read on the single worker thread and the callback
     * is posted to the main thread.
     */
    private fun getVideoDurationAsync(videoPath: String, callback: (Long) -> Unit) {
        SingleThreadTool.executor.execute {
            val duration = getVideoDuration(videoPath)
            SingleThreadTool.mainHandler.post {
                callback(duration)
            }
        }
    }

    // 判断是否为图片
    private fun isImage(uri: Uri): Boolean {
        val mimeType = getMimeType(uri)
        // A null or non-image MIME type counts as not a photo, so the file is handled as a video.
        return mimeType != null && mimeType.contains("image")
    }

    private fun dealWithResource(filePath: String, isPhoto: Boolean) {
            // For videos the loading dialog stays up until the duration is known. Photos close it
            // at once.
            if (!isPhoto) {
                  getVideoDurationAsync(filePath) { duration ->
                    hideProgress()
                    videoDuration = duration
                    previewResource(filePath, isPhoto)
                }
            } else {
                hideProgress()
                previewResource(filePath, isPhoto)
            }
    }

    private fun previewResource(filePath: String, isPhoto: Boolean) {
        // 匹配数据
        val config = CameraManager.instance.mConfig
        // Without AlbumConfig the item from updateWithMedia stays in the pager and is not rebuilt.
        if (config !is AlbumConfig) return
        // The rebuilt item takes the photo or video ignore size and the failure-upload and
        // compression flags from the current AlbumConfig.
        val m = Media(Uri.fromFile(File(filePath)), !isPhoto, if (isPhoto) config.photoIgnoreSize else config.videoIgnoreSize, config.compressionFailUpload ,config.needCompression)
        binding.pagerPhotos.apply {
            items.clear()
            items.add(m)
            mediaAdapter.submitList(items)
            adapter = mediaAdapter
        }
    }


}
