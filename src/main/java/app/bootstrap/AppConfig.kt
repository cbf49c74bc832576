package app.bootstrap

import android.app.Application
import app.portal.di.NetworkModule
import com.alibaba.fastjson.JSON
import com.rallevex.portalmobile.entity.AlbumNetConfig
import com.rallevex.portalmobile.entity.MeetingConfig
import com.velvafen.config.ConfigManager
import com.velvafen.config.enums.AppName

/**
 * The app's remote settings, read from the config SDK (ConfigManager), which keeps the values
 * of the config server in its database. Parsed settings are kept until reset().
 */
class AppConfig {
    private var meetingConfig: MeetingConfig? = null
    private var albumConfig: AlbumNetConfig? = null

    /**
     * Forgets the parsed settings, so the next read takes the stored values (after a new login).
     */
    fun reset() {
        meetingConfig = null
        albumConfig = null
    }

    companion object {
        const val KEY_ALBUM_CONFIG = "a_p_album_config"
        const val KEY_NO_UPLOAD_HOSTS = "a_p_no_upload_hosts"

        @JvmStatic
        val instance = AppConfig()

        /**
         * Starts the config SDK on the config host and fetches the settings.
         */
        @JvmStatic
        fun init(application: Application) {
            ConfigManager.instance.init(application, null, NetworkModule.configBaseUrl)
            // The config requests carry the app name (PortalHeader of the config SDK reads it).
            ConfigManager.instance.setAppName(AppName.a_portal.appName())
            refresh()
        }

        /**
         * Fetches the changed settings from the config server into the SDK's database.
         */
        @JvmStatic
        fun refresh() {
            instance.reset()
            ConfigManager.instance.getAllConfig(null)
        }

        private fun value(name: String, default: String?): String? =
            ConfigManager.instance.getConfigByDb(name, default) ?: default

        /**
         * The photo, video and file limits of the web pages; each field is the setting of its name.
         */
        @JvmStatic
        fun getMeetingConfig(): MeetingConfig {
            instance.meetingConfig?.let { return it }
            val config = MeetingConfig()
            config.a_p_video_compress = value("a_p_video_compress", config.a_p_video_compress)
            config.a_p_max_video_time = value("a_p_max_video_time", config.a_p_max_video_time)
            config.a_p_photo_compress = value("a_p_photo_compress", config.a_p_photo_compress)
            config.a_p_max_file_size = value("a_p_max_file_size", config.a_p_max_file_size)
            config.a_p_video_compress_fail_upload =
                value("a_p_video_compress_fail_upload", config.a_p_video_compress_fail_upload)
            config.a_p_photo_compress_fail_upload =
                value("a_p_photo_compress_fail_upload", config.a_p_photo_compress_fail_upload)
            config.a_p_check_disk_size = value("a_p_check_disk_size", config.a_p_check_disk_size)
            instance.meetingConfig = config
            return config
        }

        /**
         * The album limits, a JSON setting; the defaults of AlbumNetConfig when unset or unreadable.
         */
        @JvmStatic
        fun getAlbumConfig(): AlbumNetConfig {
            instance.albumConfig?.let { return it }
            val json = value(KEY_ALBUM_CONFIG, "")
            val config = try {
                if (json.isNullOrEmpty()) AlbumNetConfig() else JSON.parseObject(json, AlbumNetConfig::class.java)
            } catch (e: Exception) {
                AlbumNetConfig()
            }
            instance.albumConfig = config
            return config
        }

        /**
         * Comma-separated hosts whose pages may not upload files.
         */
        @JvmStatic
        fun getNoUploadHosts(): String = value(KEY_NO_UPLOAD_HOSTS, "") ?: ""
    }
}
