/*
 * Describes the application-wide object graph: the user repository, the activity and fragment
 * injectors, an OkHttpClient and four API clients.
 */
package app.portal.di

import user.repository.UserRepository
import com.rallevex.portalmobile.api.ConfigClient
import com.rallevex.portalmobile.api.FaceApi
import com.rallevex.portalmobile.api.PortalClient
import com.rallevex.portalmobile.api.PushClient
import okhttp3.OkHttpClient

/**
 * app组件
 */
interface AppComponent {
    /**
     * 用户
     */
    val userRepository: UserRepository

    /**
     * Activity注入
     */
    val activityInjector: ActivityInjector

    val workSpaceInjector: WorkSpaceInjector

    /**
     * okhttp
     */
    val okHttpClient: OkHttpClient

    /**
     * NetworkModule has a provider for each of these four clients, and each provider gives its
     * client its own base URL.
     */
    val portalClient: PortalClient

    val configClient: ConfigClient

    val pushClient: PushClient

    val faceApi: FaceApi

}
