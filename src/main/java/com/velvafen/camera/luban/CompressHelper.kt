/*
 * Compresses one image or video and reports the start, progress, result or error to a listener.
 * The listener is held through a WeakReference, so callbacks are dropped once it is gone.
 * compressMedia chooses the path: images go through Luban into the auto cache directory, and
 * videos go through an FFmpeg command run by RxFFmpeg. The video output path is built in a
 * StringBuilder member, which is reset only on finish, cancel or error.
 */
package com.velvafen.camera.luban

import android.content.Context
import android.net.Uri
import android.text.TextUtils

import com.velvafen.camera.callback.CompressListener
import com.velvafen.camera.pojo.been.Media
import com.velvafen.camera.utils.CmdUtil
import com.velvafen.camera.utils.DevLog
import com.velvafen.camera.utils.FileUtil

import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber

import java.io.File
import java.lang.ref.WeakReference

class CompressHelper (
    private val ctx: Context,
    val weakListener: WeakReference<CompressListener>
) {

    /**
     * Holds the output path of the current video job; the subscriber callbacks read it after the
     * run, so it is cleared only when the run ends.
     */
    private val compressOutPut = StringBuilder()

    private fun compressPhoto(media: Media) {
        try {
            Luban.with(ctx)
                .load(media.uri)
                .ignoreBy(media.ignoreSize.toInt())
                .setTargetDir(getOutputDirectory().absolutePath)
                .filter {
                    // Only paths for which this returns true are compressed; empty paths and paths
                    // containing .gif in any letter case are excluded.
                    return@filter !(TextUtils.isEmpty(it) ||
                            it.lowercase().contains(".gif"))
                }
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                        weakListener.get()?.onStart(false)
                    }

                    override fun onSuccess(file: File?) {
                        // A null file or an empty path is reported as an error, not as a success
                        // with an empty path.
                        if (file?.absolutePath.isNullOrEmpty()) {
                            weakListener.get()?.onError("压缩后路径为空", "image")
                        } else {
                            weakListener.get()?.onSuccess(file?.absolutePath ?: "", "image")
                        }
                    }

                    override fun onError(e: Throwable) {
                        weakListener.get()?.onError("Throwable:$e", "image")
                    }

                }).launch()
        } catch (e: Exception) {
            weakListener.get()?.onError("Exception:$e", "image")
        }
    }

    private fun compressVideo(media: Media) {
        // Builds a path such as <cacheDir>/pre_123.mp4, where 123 is the current time in
        // milliseconds and mp4 is taken from the source.
        compressOutPut.append(getOutputDirectory().absolutePath)
        compressOutPut.append("/pre_")
        compressOutPut.append(System.currentTimeMillis())
        // With a null uri, Uri.EMPTY is used, which has no path, so no extension is appended.
        getVideoFormat(media.uri ?: Uri.EMPTY)?.let {
            compressOutPut.append(".$it")
        }
        DevLog.e("compress-video-path", compressOutPut.toString())
        val commands = CmdUtil.getCommands(media.uri?.path, compressOutPut.toString())
        // true marks a video job; the image path passes false to onStart.
        weakListener.get()?.onStart(true)
        try {
            RxFFmpegInvoke.getInstance().runCommandRxJava(commands)
                .subscribe(object : RxFFmpegSubscriber() {
                    override fun onFinish() {
                        // The path string is handed to the listener before clear() empties the
                        // builder.
                        weakListener.get()?.onSuccess(compressOutPut.toString(), "video")
                        compressOutPut.clear()
                        // exit() runs after every terminal callback and also when starting the
                        // command throws.
                        RxFFmpegInvoke.getInstance().exit()
                    }

                    override fun onCancel() {
                        weakListener.get()?.onCancel()
                        compressOutPut.clear()
                        RxFFmpegInvoke.getInstance().exit()
                    }

                    override fun onProgress(progress: Int, progressTime: Long) {
                        weakListener.get()?.onProgress(progress, progressTime)
                    }

                    override fun onError(message: String) {
                        weakListener.get()?.onError("出错了$message", "video")
                        compressOutPut.clear()
                        RxFFmpegInvoke.getInstance().exit()
                    }
                })
        } catch (e: Exception) {
            weakListener.get()?.onError("失败$e", "video")
            compressOutPut.clear()
            RxFFmpegInvoke.getInstance().exit()
        }
    }

    private fun getOutputDirectory(): File {
        return FileUtil.getAutoCacheDir(ctx)
    }

    /**
     * 获取文件的后缀
     */
    private fun getVideoFormat(videoPath: Uri): String? {
        // File.extension is the text after the last dot of the name, or an empty string when there
        // is no dot; in that case the output path ends with a bare dot.
        return videoPath.path?.let { File(it).extension }
    }

    /**
     * The public entry point: media with isVideo set goes to FFmpeg, and all other media is
     * treated as an image.
     */
    fun compressMedia(media: Media) {
        if (media.isVideo) {
            compressVideo(media)
        } else {
            compressPhoto(media)
        }
    }

}
