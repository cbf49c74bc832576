package com.rallevex.portalmobile.entity

class UpgradeInformation {
    var appVersion: String? = ""  //最新版本号
    var upgradeNote: String? = "" //更新内容
    var downloadUrl: String? = "" //下载链接
    /**
     * The empty default matches neither "1" nor "0", so compare as a string.
     */
    var forceUpgrade: String? = "" //是否强制升级——1是 0否
    var notice: String? = "" //通知
}
