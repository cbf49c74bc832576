/*
 * Builds a Retrofit client for the config service and declares its two GET endpoints: one fetches
 * a single config by paramName, the other fetches the configs changed since a given version. Gson
 * parses the JSON responses into BaseResult wrappers. Headers and hashing come from the
 * interceptors attached in create, and RetryInterceptor repeats failed calls.
 */
package com.velvafen.config.data.net

import com.velvafen.config.been.BaseResult
import com.velvafen.config.been.ConfigResult
import com.velvafen.config.been.ConfigResult.ResultBean

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface ConfigApi {
    companion object {
        private const val BASE_URL_DEV = "http://cfg.ndev.example/"
        private const val BASE_URL_REL = "https://config.example/"
        private const val BASE_URL_QA = "http://cfg.qa.example/"

        fun create(interceptors: List<Interceptor>?, apiHost: String): ConfigApi {
            val okHttpClientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
            // Caller interceptors replace NetInterceptor entirely; only when the list is null or
            // empty does the shared NetInterceptor add the portal headers and the hash.
            if (interceptors != null && interceptors.isNotEmpty()) {
                for (interceptor in interceptors) {
                    okHttpClientBuilder.addInterceptor(interceptor)
                }
            } else {
                okHttpClientBuilder.addInterceptor(NetInterceptor.getInstance())
            }
            // Added last, RetryInterceptor runs inside the others, so a retry repeats only the
            // network call and reuses the request they already stamped with headers.
            okHttpClientBuilder.addInterceptor(RetryInterceptor)


            val okHttpClient: OkHttpClient = okHttpClientBuilder.build()
            // Retrofit throws unless apiHost ends with a slash.
            val retrofit: Retrofit = Retrofit.Builder()
                .baseUrl(apiHost)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            return retrofit.create(ConfigApi::class.java)
        }
    }

    /**
     * get config from net
     * @param paramName
     */
    @GET("config/get/")
    suspend fun getConfigFromNet(@Query("paramName") paramName: String): BaseResult<ResultBean?>?


    /**
     * update configs
     * @param version
     */
    @GET("config/delta/update/")
    suspend fun updatedConfigs(@Query("version") version: Int): BaseResult<ConfigResult?>?

}
