/*
 * Builds the ffmpeg argument array that re-encodes a source video to H.264 at a bitrate and frame
 * size chosen from the active camera config. getCommands reads the size level from CameraManager's
 * config. getBitRate and getParams then turn that same level into the -b:v and -s values, so the
 * two always describe one preset.
 */
package com.velvafen.camera.utils

import com.velvafen.camera.CameraManager
import com.velvafen.camera.config.AlbumConfig
import com.velvafen.camera.config.VideoConfig
import com.velvafen.camera.enumerate.SizeLevel
import io.microshow.rxffmpeg.RxFFmpegCommandList

object CmdUtil {

    /**
     * 获取编码的码率
     */
    private fun getBitRate(sizeLevel: SizeLevel?): String {
        // A null or unlisted level falls back to 400k, which matches the 480x720 fallback in
        // getParams.
        return when (sizeLevel) {
            SizeLevel.Size480 -> "400k"
            SizeLevel.Size720 -> "900k"
            SizeLevel.Size1080 -> "1500k"
            else -> "400k"
        }
    }

    /**
     * 获取编码的参数
     */
    private fun getParams(sizeLevel: SizeLevel?): String {
        return when (sizeLevel) {
            // ffmpeg reads -s as width x height, so every preset here is portrait.
            SizeLevel.Size480 -> "480x720"
            SizeLevel.Size720 -> "720x1280"
            SizeLevel.Size1080 -> "1080x1920"
            else -> "480x720"
        }
    }

    /**
     * 获取ffmpeg指令
     * @param rootPath 原视频地址
     * @param outPath 输出地址
     * @return 指令
     */
    fun getCommands(rootPath: String?, outPath: String): Array<String> {
        // A VideoConfig supplies size and an AlbumConfig supplies videoSize. Any other config type
        // yields Size480, giving 400k at 480x720.
        val level = when {
            CameraManager.instance.mConfig is VideoConfig -> (CameraManager.instance.mConfig as VideoConfig).size
            CameraManager.instance.mConfig is AlbumConfig -> (CameraManager.instance.mConfig as AlbumConfig).videoSize
            else -> SizeLevel.Size480
        }
        return RxFFmpegCommandList().apply {
            //原始文件
            append("-i")
            append(rootPath)
            //视频采用的编码
            append("-vcodec")
            append("libx264")
            //视频码率
            append("-b:v")
            append(getBitRate(level))
            //视频参数
            append("-s")
            append(getParams(level))
            //压缩速度
            append("-preset")
            append("superfast")
            //文件保存路径
            append(outPath)
        }.build()
    }
}
