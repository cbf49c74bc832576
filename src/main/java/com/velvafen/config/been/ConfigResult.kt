/*
 * Response model carrying a clear flag, a version id and a list of ResultBean rows. ResultBean
 * also serves as the Room entity for the app_config table.
 */
package com.velvafen.config.been

import androidx.room.Entity
import androidx.room.PrimaryKey

class ConfigResult {

    var clearFlag: Int = 0
    var versionId: Int = 0
    var result: MutableList<ResultBean>? = null

    @Entity(tableName = "app_config")
    class ResultBean {

        /**
         * Room treats 0 as unset and assigns a new id on insert.
         */
        @PrimaryKey(autoGenerate = true)
        var id // 自增id
                : Int = 0
        var version // 版本
                : Int = 0
        var userId // 用户id
                : String? = null
        var paramId // 参数id
                : Int = 0
        var paramName // 参数名称
                : String? = null
        var paramValue // 参数值
                : String? = null
        var type // 类型
                : Int = 0
        var delFlag // 删除标识
                : Int = 0
    }
}
