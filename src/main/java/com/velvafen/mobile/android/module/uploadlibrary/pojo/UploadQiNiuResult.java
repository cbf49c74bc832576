/*
 * Bean for the Qiniu form upload response; key stays null when the response has none.
 */
package com.velvafen.mobile.android.module.uploadlibrary.pojo;

/**
 * 七牛表单上传结果，成功时带文件 key
 */
public class UploadQiNiuResult {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
