/*
 * Builds an OkHttpClient and the Retrofit API clients on top of it, and picks each backend base
 * URL from the build mode and developer preferences. provideLogInterceptor feeds
 * provideOkHttpClient, and that client is then passed to every client provider. The URL getters
 * recompute on each read. Release builds, where LogUtil.isDebugEnabled is false, get the PROD_*
 * values (uploadHost gives null). Debug builds derive isProduction and isQa from apiBaseUrl, or
 * else read per-service overrides from DevPrefsHolder. The proxy setup follows the same
 * release/debug split.
 */
package app.portal.di

import okhttp3.logging.HttpLoggingInterceptor as LoggingInterceptor
import app.bootstrap.DevPrefsHolder
import app.portal.mobile.bootstrap.LogUtil
import com.velvafen.liblog.DadaLogMonitorManager
import com.rallevex.portalmobile.api.ConfigClient
import com.rallevex.portalmobile.api.FaceApi
import com.rallevex.portalmobile.api.PortalClient
import com.rallevex.portalmobile.api.PushClient
import com.rallevex.portalmobile.http.convert.FastJsonConverterFactory
import com.rallevex.portalmobile.http.dns.DadaDns
import com.rallevex.portalmobile.http.interceptor.HeaderEncryptInterceptor
import com.rallevex.portalmobile.http.interceptor.NetInterceptor
import com.rallevex.portalmobile.http.log.Retrofit2AndroidLog
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import retrofit2.Retrofit

internal class NetworkModule {
    /**
     * Application interceptors run in the order they are added. logInterceptor is added last, so
     * it sees each request after the earlier three interceptors have run. Only the connect timeout
     * is set; read and write timeouts keep OkHttp's defaults.
     */
    fun provideOkHttpClient(logInterceptor: LoggingInterceptor): OkHttpClient {
        val builder = OkHttpClient.Builder()
                .dns(DadaDns())
                .addInterceptor(NetInterceptor.instance)
                .connectTimeout(5, TimeUnit.SECONDS)
                .addInterceptor(DadaLogMonitorManager.instance.getResponseInterceptor())
                .addInterceptor(HeaderEncryptInterceptor.get())
                .addInterceptor(logInterceptor)
        //移除端代理  release包打开
        if (!LogUtil.isDebugEnabled) {
            // NO_PROXY bypasses the default ProxySelector, so release builds connect directly even
            // when the device has a proxy configured.
            builder.proxy(Proxy.NO_PROXY)
        } else {
            // A null prefs object gives a null ip and port 0, and either value skips the proxy
            // below.
            val ip: String? = DevPrefsHolder.getDevPrefs()?.getString("dev_proxy_ip_address", "")
            val port: Int = DevPrefsHolder.getDevPrefs()?.getInt("dev_proxy_ip_port", 0) ?: 0
            //修改端代理
            if (!ip.isNullOrEmpty() && port != 0) {
                // Both values are needed. For example, an ip with port 8888 gives an HTTP proxy at
                // that address; otherwise OkHttp's default proxy selection stays in place.
                builder.proxy(Proxy(Proxy.Type.HTTP, InetSocketAddress(ip, port)))
                try {
                    // OkHttp calls this when the proxy answers 407 and resends the request that
                    // authenticateProxy returns.
                    builder.proxyAuthenticator { route, response -> authenticateProxy(route, response) }
                } catch (e: Exception) {
                    LogUtil.logDebug("", "")
                }
            }
        }
        return builder.build()
    }

    fun provideLogInterceptor(): LoggingInterceptor {
        return LoggingInterceptor(Retrofit2AndroidLog("portal-api"))
    }

    fun providePortalClient(client: OkHttpClient): PortalClient {
        // The base URL is read once, when the client is built, so a changed dev host preference
        // only reaches clients created afterwards. Each provider shares the passed OkHttpClient
        // with its interceptors.
        return Retrofit.Builder().baseUrl(portalHost)
                .client(client)
                .addConverterFactory(FastJsonConverterFactory.create())
                .build()
                .create(PortalClient::class.java)
    }

    fun provideConfigClient(client: OkHttpClient): ConfigClient {
        return Retrofit.Builder().baseUrl(configBaseUrl)
                .client(client)
                .addConverterFactory(FastJsonConverterFactory.create())
                .build()
                .create(ConfigClient::class.java)
    }

    fun providePushClient(client: OkHttpClient): PushClient {
        return Retrofit.Builder().baseUrl(serviceBaseUrl + "")
                .client(client)
                .addConverterFactory(FastJsonConverterFactory.create())
                .build()
                .create(PushClient::class.java)
    }

    fun provideFaceApi(client: OkHttpClient): FaceApi {
        // FaceApi uses portalBaseUrl rather than portalHost, so the two can differ in debug. With
        // dev_api_host equal to PROD_API_URL and no dev_portal_api_host set, portalHost gives
        // PROD_PORTAL_HOST but portalBaseUrl gives DEV_PORTAL_URL.
        return Retrofit.Builder().baseUrl(portalBaseUrl)
                .client(client)
                .addConverterFactory(FastJsonConverterFactory.create())
                .build()
                .create(FaceApi::class.java)
    }

    /**
     * LOG, DAUTH, SERVICE and CONFIG values end with a slash, while API, MP and PORTAL values do
     * not. The portal URL pair has no TEST value.
     */
    companion object {
        const val PROD_API_URL = "https://api.corp.example"
        const val TEST_API_URL = "http://api.qa.corp.example"
        const val DEV_API_URL = "http://api.ndev.corp.example"
        const val PROD_MP_URL = "https://mp.corp.example"
        const val TEST_MP_URL = "https://mp.qa.corp.example"
        const val DEV_MP_URL = "https://mp.ndev.corp.example"
        const val PROD_LOG_URL = "https://log.corp.example/"
        const val TEST_LOG_URL = "http://log.qa.corp.example/"
        const val DEV_LOG_URL = "http://log.ndev.corp.example/"
        const val PROD_DAUTH_URL = "https://auth.corp.example/"
        const val TEST_DAUTH_URL = "http://auth.qa.corp.example/"
        const val DEV_DAUTH_URL = "http://auth.ndev.corp.example/"
        const val PROD_PORTAL_URL = "https://portal.corp.example"
        const val DEV_PORTAL_URL = "https://portal.ndev.corp.example"
        const val PROD_SERVICE_URL = "https://service.corp.example/"
        const val TEST_SERVICE_URL = "http://service.qa.corp.example/"
        const val DEV_SERVICE_URL = "http://service.ndev.corp.example/"
        const val PROD_CONFIG_URL = "https://config.corp.example/"
        const val TEST_CONFIG_URL = "http://cfg.qa.corp.example/"
        const val DEV_CONFIG_URL = "http://cfg.ndev.corp.example/"
        const val PROD_PORTAL_HOST = "https://portal.corp.example"
        const val TEST_PORTAL_HOST = "http://portal.qa.corp.example"
        const val DEV_PORTAL_HOST = "http://portal.ndev.corp.example"

        /**
         * Unlike the other getters, this skips the isProduction and isQa checks. It shares the
         * dev_portal_api_host key with portalHost but falls back to DEV_PORTAL_URL.
         */
        val portalBaseUrl: String
            get() = if (LogUtil.isDebugEnabled) DevPrefsHolder.getDevPrefs()?.getString("dev_portal_api_host", DEV_PORTAL_URL) ?: DEV_PORTAL_URL else PROD_PORTAL_URL

        /**
         * Getters of this shape resolve in a fixed order. Release gives PROD. Debug with
         * apiBaseUrl equal to PROD_API_URL gives PROD, and equal to TEST_API_URL gives TEST.
         * Otherwise the getter reads this service's dev preference, falling back to the DEV
         * constant.
         */
        val serviceBaseUrl: String
            get() {
                if (!LogUtil.isDebugEnabled) {
                    return PROD_SERVICE_URL
                }
                if (isProduction) {
                    return PROD_SERVICE_URL
                }
                if (isQa) {
                    return TEST_SERVICE_URL
                }
                return DevPrefsHolder.getDevPrefs()?.getString("dev_service_api_host", DEV_SERVICE_URL) ?: DEV_SERVICE_URL
            }

        val mpBaseUrl: String
            get() {
                if (!LogUtil.isDebugEnabled) {
                    return PROD_MP_URL
                }
                if (isProduction) {
                    return PROD_MP_URL
                }
                return if (isQa) {
                    TEST_MP_URL
                } else DevPrefsHolder.getDevPrefs()?.getString("dev_mp_api_host", DEV_MP_URL) ?: DEV_MP_URL
            }

        /** The old upload path's signature and storage host (UploadFileUtils); null keeps its own. */
        val uploadHost: String?
            get() = if (LogUtil.isDebugEnabled) DevPrefsHolder.getDevPrefs()?.getString("dev_upload_api_host", null) else null

        val logBaseUrl: String
            get() {
                if (!LogUtil.isDebugEnabled) {
                    return PROD_LOG_URL
                }
                if (isProduction) {
                    return PROD_LOG_URL
                }
                if (isQa) {
                    return TEST_LOG_URL
                }
                return DevPrefsHolder.getDevPrefs()?.getString("dev_log_api_host", DEV_LOG_URL) ?: DEV_LOG_URL
            }

        /**
         * portalHost has no trailing slash, so the path begins with one. A release build gets
         * PROD_PORTAL_HOST followed by /portal/file/signature/v4.
         */
        val signatureUrl: String
            get() = portalHost + "/portal/file/signature/v4"

        val configBaseUrl: String
            get() {
                if (!LogUtil.isDebugEnabled) {
                    return PROD_CONFIG_URL
                }
                if (isProduction) {
                    return PROD_CONFIG_URL
                }
                if (isQa) {
                    return TEST_CONFIG_URL
                }
                return DevPrefsHolder.getDevPrefs()?.getString("dev_config_api_host", DEV_CONFIG_URL) ?: DEV_CONFIG_URL
            }

        val portalHost: String
            get() {
                if (!LogUtil.isDebugEnabled) {
                    return PROD_PORTAL_HOST
                }
                if (isProduction) {
                    return PROD_PORTAL_HOST
                }
                if (isQa) {
                    return TEST_PORTAL_HOST
                }
                return DevPrefsHolder.getDevPrefs()?.getString("dev_portal_api_host", DEV_PORTAL_HOST) ?: DEV_PORTAL_HOST
            }

        /**
         * Both flags use exact string matches. In release, isProduction is true and isQa is false.
         * In debug, an unset dev_api_host gives DEV_API_URL, so both are false, and a value with
         * an added trailing slash also matches neither.
         */
        val isProduction: Boolean
            get() = PROD_API_URL == apiBaseUrl

        val isQa: Boolean
            get() = TEST_API_URL == apiBaseUrl

        val dauthBaseUrl: String
            get() {
                if (!LogUtil.isDebugEnabled) {
                    return PROD_DAUTH_URL
                }
                if (isProduction) {
                    return PROD_DAUTH_URL
                }
                if (isQa) {
                    return TEST_DAUTH_URL
                }
                return DevPrefsHolder.getDevPrefs()?.getString("dev_dauth_api_host", DEV_DAUTH_URL) ?: DEV_DAUTH_URL
            }

        /**
         * The dev_api_host preference therefore selects the environment for every getter that
         * checks isProduction or isQa.
         */
        val apiBaseUrl: String
            get() {
                if (!LogUtil.isDebugEnabled) {
                    return PROD_API_URL
                }
                return DevPrefsHolder.getDevPrefs()?.getString("dev_api_host", DEV_API_URL) ?: DEV_API_URL
            }

        /**
         * route is ignored. The result is a copy of the challenged request with a Basic
         * Proxy-Authorization header.
         */
        fun authenticateProxy(route: Route?,
                              response: Response): Request {
            val credential = Credentials.basic("", "") //In this case, no credentials
            return response.request().newBuilder().header("Proxy-Authorization", credential).build()
        }
    }
}
