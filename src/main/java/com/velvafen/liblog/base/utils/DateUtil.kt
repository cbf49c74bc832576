/*
 * Date helpers: one formats a millisecond timestamp with a caller-supplied pattern under the
 * Chinese locale, and one truncates a timestamp to the start of its day.
 */
package com.velvafen.liblog.base.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtil {

    fun getDay(timeMill: Long, formatStr: String): String {
        return SimpleDateFormat(formatStr, Locale.CHINA).format(Date(timeMill))
    }

    /**
     * Calendar.getInstance uses the default time zone, so the midnight returned depends on the
     * device setting.
     */
    fun startTimeOfDay(timeMill: Long): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeMill
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.timeInMillis
    }
}
