/*
 * Web helpers. One builds a javascript: URL that fetches a blob inside the page and passes its
 * data URL to the page's Android bridge. The other reads the user id from the process uid (uid /
 * 100000), e.g. uid 99910123 gives user 999, which counts as dual.
 */
package app.common.tools.web

import android.os.Process

/**
 * 网页相关的工具方法。
 */
object UrlUtils {
    /**
     * blob: 链接不能交给下载管理器：生成一段脚本，在页面里读出 blob 内容（base64 data URL），
     * 交给 "Android" 对象（JsBridge.getBase64FromBlobData）保存成文件。
     */
    @JvmStatic
    fun blobScript(blobUrl: String, mimeType: String?): String {
        // A null mime type reaches the bridge as an empty argument.
        val mime = mimeType ?: ""
        // The script has to run in the page that owns the blob URL. The bridge is called only for
        // status 200, and only after FileReader has finished.
        return "javascript: var xhr = new XMLHttpRequest();" +
                "xhr.open('GET', '" + blobUrl + "', true);" +
                "xhr.responseType = 'blob';" +
                "xhr.onload = function(e) {" +
                "  if (this.status == 200) {" +
                "    var reader = new FileReader();" +
                "    reader.readAsDataURL(this.response);" +
                "    reader.onloadend = function() {" +
                "      Android.getBase64FromBlobData(reader.result, '" + mime + "');" +
                "    }" +
                "  }" +
                "};" +
                "xhr.send();"
    }

    /**
     * 应用分身（双开）运行在主用户以外的用户下，例如 999。
     */
    @JvmStatic
    fun isDualApp(): Boolean = Process.myUid() / 100000 != 0
}
