package com.jd.idcard.media;

/**
 * Set by the SDK's caller to hear the outcome of a scan.
 */
public interface ReturnResultInterface {
    void setReturnResultInfo(String info);
}
