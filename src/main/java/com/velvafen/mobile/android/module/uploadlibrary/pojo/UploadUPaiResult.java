/*
 * Bean for the Upyun form upload response; url stays null when the response has none.
 */
package com.velvafen.mobile.android.module.uploadlibrary.pojo;

/**
 * 又拍云表单上传结果，成功时带文件路径 url
 */
public class UploadUPaiResult {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
