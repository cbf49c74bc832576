/*
 * Callback through which FaceInfo reports each face-verification result or local failure code.
 */
package com.velvafen.verify;

import com.velvafen.verify.pojo.FaceBeen;

public interface VerifyCallback {

    /**
     * 人脸识别认证反馈
     * @param result
     */
    void onResult(FaceBeen.FaceResult result);
}
