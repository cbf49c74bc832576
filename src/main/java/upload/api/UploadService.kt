/*
 * Declares Retrofit endpoints for uploading files and fetching upload responses, together with the
 * addresses they target. Each method takes its full address through @Url and carries a NONEURL
 * header. Each also has a @Timeout annotation giving its own connect, read and write seconds.
 * UploadUrls works out the base and signature addresses from UploadManager.config, and
 * isUploadHost tells whether a URL belongs to a fixed set of storage hosts.
 */
package upload.api

import android.text.TextUtils
import com.velvafen.uploadlib.pojo.UploadResponseBody
import io.reactivex.Flowable
import java.util.concurrent.TimeUnit
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Url
import upload.UploadManager
import upload.core.timeout.Timeout

/**
 * putFile and putFileResponse have identical signatures and annotations. Both return the raw
 * Response, so callers can read the status and headers. postMultipart and getResponse return only
 * the converted body.
 */
interface UploadService {
    /**
     * PUT 上传文件
     */
    @Headers("NONEURL:NONE")
    @PUT
    @Timeout(timeUnit = TimeUnit.SECONDS, connectTimeout = 5, readTimeout = 40, writeTimeout = 20)
    fun putFile(@Url url: String?, @Body fileBody: RequestBody?, @Header("Content-Type") contentType: String): Flowable<Response<UploadResponseBody>>

    /**
     * Multipart POST 上传
     */
    @Headers("NONEURL:NONE")
    @POST
    @Multipart
    @Timeout(timeUnit = TimeUnit.SECONDS, connectTimeout = 5, readTimeout = 40, writeTimeout = 20)
    fun postMultipart(@Url url: String, @Part file: List<MultipartBody.Part>): Flowable<UploadResponseBody>

    /**
     * GET 请求，使用较短的超时时间
     */
    @Headers("NONEURL:NONE")
    @GET
    @Timeout(timeUnit = TimeUnit.SECONDS, connectTimeout = 4, readTimeout = 6, writeTimeout = 6)
    fun getResponse(@Url url: String): Flowable<UploadResponseBody>

    /**
     * PUT 上传文件
     * @param url 上传地址
     * @param fileBody 文件内容
     */
    @Headers("NONEURL:NONE")
    @PUT
    @Timeout(timeUnit = TimeUnit.SECONDS, connectTimeout = 5, readTimeout = 40, writeTimeout = 20)
    fun putFileResponse(@Url url: String?, @Body fileBody: RequestBody?, @Header("Content-Type") contentType: String): Flowable<Response<UploadResponseBody>>

    companion object {
        // Lets callers reach the address helpers as UploadService.urls.
        val urls = UploadUrls

    }

    object UploadUrls {

        /**
         * 文件上传基础地址, 未配置时使用默认地址
         */
        val baseUrl: String
            get() = if (UploadManager.config != null && UploadManager.config!!.uploadId != null) UploadManager.config!!.uploadId!! else "https://api.upload.example"


        /**
         * 图片签名地址
         */
        val signatureUrl: String
            get() = if (UploadManager.config?.fileKey.isNullOrEmpty()) baseUrl + "/file/signature/v4"
            else UploadManager.config?.fileKey ?: ""

        /**
         * A null or empty URL returns false. The two startsWith checks are case-sensitive and need
         * the exact http scheme and trailing slash. The two contains checks ignore case and can
         * match anywhere in the URL, including its path or query.
         */
        fun isUploadHost(url: String?): Boolean = !TextUtils.isEmpty(url) && url != null && (
                url.startsWith("http://v0.api.upyun.com/")
                        || url.startsWith("http://upload.qiniu.com/")
                        || url.contains("jdcloud-oss.com", true)
                        || url.contains("chubaofs.jd.com", true)
                )
    }
}
