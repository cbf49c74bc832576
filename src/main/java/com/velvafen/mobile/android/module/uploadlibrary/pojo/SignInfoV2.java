/*
 * Bean for the v2 signing response, holding a provider selector and one credential bean for each
 * upload service.
 */
package com.velvafen.mobile.android.module.uploadlibrary.pojo;

import com.velvafen.uploadlib.pojo.QiniuBean;
import com.velvafen.uploadlib.pojo.UpyunBean;

/**
 * 签名 v2 结果：useful 为 0 或 1 时上传七牛，否则上传又拍云
 */
public class SignInfoV2 {
    /**
     * Stays 0 when the response leaves it out.
     */
    private int useful;
    private QiniuBean qiniu;
    private UpyunBean upyun;

    public int getUseful() {
        return useful;
    }

    public void setUseful(int useful) {
        this.useful = useful;
    }

    public QiniuBean getQiniu() {
        return qiniu;
    }

    public void setQiniu(QiniuBean qiniu) {
        this.qiniu = qiniu;
    }

    public UpyunBean getUpyun() {
        return upyun;
    }

    public void setUpyun(UpyunBean upyun) {
        this.upyun = upyun;
    }
}
