package com.velvafen.liblog.base.utils

object MathUtil {
    /**
     * 分批次数：total 条数据每批 batch 条，向上取整（25 条每批 10 条为 3 批）
     */
    fun calculateMultiple(total: Int, batch: Int): Int {
        if (batch <= 0) return 0
        return (total + batch - 1) / batch
    }
}
