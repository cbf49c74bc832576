package com.velvafen.camera.enumerate

/**
 * 结果码：0 成功，1 页面返回，2 拍摄失败，3 保存相册失败，4 相机初始化失败，5 没有权限，6 压缩失败，7 存储空间不足
 */
enum class ResultCode constructor(private val code: Int) {

    Code0(0),
    Code1(1),
    Code2(2),
    Code3(3),
    Code4(4),
    Code5(5),
    Code6(6),
    Code7(7);

    fun code(): Int {
        return code
    }

}
