/*
 * Groups the logging library's constant values into nested interfaces, each with a companion
 * object of compile-time const vals, so callers reach them as Constant.Error.X, Constant.Common.X
 * and so on. Nothing here holds state or runs code. Kotlin inlines const vals at each use site, so
 * a changed value reaches other modules only when they are recompiled.
 */
package com.velvafen.liblog.base.constant

interface Constant {

    /**
     * Message texts. Some are in Chinese and some are in English.
     */
    interface Error {
        companion object {
            const val NET_REQUEST_FAILED = "网络请求失败"
            /**
             * These four values are plain strings equal to exception simple class names. Any
             * comparison against them matches text only.
             */
            const val CONNECT_EXCEPTION = "ConnectException"
            const val SSL_EXCEPTION = "SSLException"
            const val UNKNOWN_HOST_EXCEPTION = "UnknownHostException"
            const val TIMEOUT_EXCEPTION = "TimeoutException"
            const val URL_OR_PATH_IS_NULL = "url或者path为空"
            /**响应为空*/
            const val RESPONSE_IS_NULL="response is null"
            /**响应失败或者响应体为null*/
            const val RESPONSE_FAILED_OR_BODY_IS_NULL="response is failed or response body is null"
            /**响应体为空*/
            const val RESPONSE_BODY_IS_NULL="response body 为空"
            /**数据域为空*/
            const val DATA_IS_NULL="数据为空"
            /**monitor没有初始化或者没开启*/
            const val MONITOR_NOT_INIT_OR_OPEN="monitor not init or open"
            const val MONITOR_GENERATE_REQUEST_FAILED="monitor generate request failed"

        }
    }

    /**
     * 网络请求query中的key
     */
    interface HttpQuery {
        /**
         * Query-key names.
         */
        companion object {
            const val LOG_LIST = "logList"
            const val LOG_TYPE = "logType"
            const val DADA_APP_POINT_LOG = "dada_app_point_log"
        }
    }

    /**
     * 通用常量
     */
    interface Common {
        companion object {
            // 连续失败次数
            const val CONSECUTIVE_FAILURES_TIME = 3
            //一分钟
            const val ONE_MINUTE = 1000 * 60L
            //重新生成 RequestEntity 最大时间间隔
            const val MINUTE_OF_INVALID_TIME = 20 * 60 * 1000L
            //http请求返回成功的状态码
            const val HTTP_200 = "200"
            const val HTTP_0 = "0"
            /**
             * This is a plain count with no unit.
             */
            const val RESPONSE_MONITOR_MAX_DATA_COUNT = 50
            //最大调度间隔
            const val MAX_SCHEDULE_INTERVAL = 10 * ONE_MINUTE

            /**
             * Date pattern strings. HH is the 24-hour hour field.
             */
            const val DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"
            const val DATE_FORMAT_YEAR_MONTH_DAY = "yyyy-MM-dd"
            const val CHARSET_UTF_8="UTF-8"
        }
    }

    /**
     * Monitor-type string values. MonitorDataType.monitorType is a plain String, so it is not
     * limited to these two values.
     */
    interface MonitorType {
        companion object {
            /**打点日志*/
            const val DADA_APP_MONITOR_TRACK = "dada_app_monitor_track"
            /**接口监控*/
            const val DADA_APP_MONITOR_INTERFACE = "dada_app_monitor_interface"
        }
    }

    /**
     * 上传日志接口入参（json参数)key
     */
    interface JsonKey {
        /**
         * Key texts for the upload parameters. The string value, not the constant's name, is what
         * appears in the JSON.
         */
        companion object {
            const val DADA_LENGTH = "dataLength"
            const val ACTION_ID = "actionId"
            const val ERROR_CODE="errorCode"
            const val ERROR_MSG="errorMsg"
            const val MONITOR_TYPE="monitorType"
            const val SOURCE="source"
            const val DADA_SIZE="dataSize"
            const val LOG_ID="logId"
            const val INCREASE="increase"
            const val UPLOAD_COUNT="uploadCount"
            const val INDEX="index"
            const val TIMES="times"

        }
    }

    /**
     * Action IDs are stored as Strings, so they compare as text, not as numbers.
     */
    interface LogActionId {
        companion object {
            const val SEND_SUCCESS_RECORD_ACTION_ID = "7700002"

            const val LOG_TO_DIAGNOSIS_ACTION_ID = "7700001"

            const val JD_LOG_INIT_FAILED = "1209100"

            const val JD_LOG_UPLOAD_FAILED = "1209101"

            const val DIAGNOSIS_LOG_INSERT_FAILED = "1209020"

            const val DIAGNOSIS_LOG_UPLOAD_FAILED = "1209021"

            const val DIAGNOSIS_LOG_DELETE_FAILED = "1209022"

            const val REAL_TIME_LOG_CHECK_FAILED = "1209001"

            const val REAL_TIME_LOG_INSERT_FAILED = "1209002"

            const val REAL_TIME_LOG_QUEUE_FULL = "1209003"

            const val REAL_TIME_LOG_UPLOAD_FAILED = "1209004"

            const val REAL_TIME_LOG_DELETE_FAILED = "1209005"

            /**定时上传*/
            const val SCHEDULE_LOG_UPLOAD_FAILED="1209010"
            /**上传失败,当前日志上传次数达到上限*/
            const val LOG_UPLOAD_COUNT_REACH_MAX="1209011"
            /**数据上传成功之后，删除本地数据失败*/
            const val SCHEDULE_DELETE_LOG_FAILED="1209012"
            /**定时上传失败，调度间隔n倍增长*/
            const val SCHEDULE_TASK_FAILED_INCREASE_INTERVAL="1209013"
            /**监控信息上传失败*/
            const val MONITOR_CHECK_FAILED="1209030"
        }
    }
}
