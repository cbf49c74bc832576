package com.rallevex.portalmobile.entity

class UserDetail {
    /**
     * The field is non-null and starts at 0, so test for 0 rather than null when unset.
     */
    var userId: Long = 0//用户Id
    var userName: String = ""//用户名
    var chineseName: String = "" //中文名
    var email: String = ""//邮箱
    var phone: String = ""//手机号
}
