/*
 * Folds request errors into onFailed as a failed response body, so subclasses need only implement
 * onSuccess and onFailed.
 */
package com.velvafen.liblog.business.upload

import com.velvafen.liblog.base.http.DaDaResponseBody

abstract class SimpleLogUploadCallBack : LogUploadCallBack {
    override fun onError(msg: String?, jsonData: String?) {
        onFailed(DaDaResponseBody.failed(msg), jsonData);
    }
}
