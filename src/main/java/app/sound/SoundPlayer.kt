/*
 * Builds a MediaPlayerUtils player for one asset file and starts it asynchronously.
 */
package app.sound

import app.portal.common.AppContext
import com.rallevex.portalmobile.immortal.utils.MediaPlayerUtils

/**
 * 播放 assets 中的提示音，播完自动释放播放器。
 */
object SoundPlayer {

    @JvmStatic
    fun play(assetName: String) {
        // Without an application context nothing plays.
        val context = AppContext.getContext() ?: return
        val builder = MediaPlayerUtils.Builder().setContext(context).setFileName(assetName)
        builder.autoRelease = true
        builder.build().asynPlay()
    }
}
