package upload

/**
 * 上传渠道
 */
enum class UploadChannel(val value: Int) {

    /**
     * Codes skip 2, so value cannot be taken from the ordinal.
     */
    QINIU(1), //七牛上传通道
    JD(3), //JD 京三发上传通道
    CHUBAOJJD(4), //触宝 + JD 京三发上传通道
    JDJCHUBAO(5) //JD 京三发 + 触宝上传通道
    ;
}
