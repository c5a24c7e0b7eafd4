/*
 * Stateless helpers convert between Date objects, epoch-millisecond timestamps and formatted
 * strings, and read calendar fields or whole-day and whole-hour gaps from dates. Each call builds
 * its own SimpleDateFormat or Calendar with the default locale and time zone, so calls share no
 * state. Empty input to either parse overload yields the current time instead of an error.
 */
package com.pridebex.mitan.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object TimeUtils {

    fun getDistanceTime(date: Date): Int {
        val now = System.currentTimeMillis()
        val diff: Long
        val day: Long
        diff = date.time - now
        // Integer division truncates toward zero, so a date 36 hours ahead gives 1 and one 36
        // hours past gives -1.
        day = diff / (24 * 60 * 60 * 1000)

        return day.toInt()
    }

    fun getDistanceHour(startTime: Date, endTime: Date): Int {
        val diff: Long
        val hours: Long
        diff = endTime.time - startTime.time
        // Truncates like the day count: an end 90 minutes after the start gives 1, and an end
        // before the start gives a negative value.
        hours = diff / (60 * 60 * 1000)
        return hours.toInt()
    }

    /**
     * 字符串转时间
     */
    fun string2Date(
        dateString: String,
        dateStype: String = "yyyy-MM-dd HH:mm:ss"
    ): Date {
        // An empty string returns the current time instead of throwing, but any other text the
        // pattern cannot parse throws ParseException.
        if (dateString.isEmpty()) return Date()
        val simpleDateFormat = SimpleDateFormat(dateStype)
        return simpleDateFormat.parse(dateString)
    }

    /**
     * 时间戳转String
     */
    fun date2String(
        timestamp: Long, dateStyle: String = "yyyy-MM-dd HH:mm:ss"
    ): String {
        return SimpleDateFormat(dateStyle).format(timestamp)
    }

    fun date2String(date: Date, dateStyle: String = "yyyy-MM-dd HH:mm:ss"): String {
        return SimpleDateFormat(dateStyle).format(date)
    }

    /**
     * nums小时之后
     */
    fun getAfterNumdate(
        timestamp: Long,
        num: Int, dateStyle: String = "yyyy-MM-dd HH:mm"
    ): String {
        // Example: num = 2 adds 60 * 2 * 60 * 1000 = 7,200,000 ms, which is two hours after the
        // timestamp.
        return SimpleDateFormat(dateStyle).format(timestamp + (60 * num * 60 * 1000))
    }

    /**
     * nums小时之前
     */
    fun getBeforeNumdate(
        timestamp: Long,
        num: Int, dateStyle: String = "yyyy-MM-dd HH:mm"
    ): String {
        return SimpleDateFormat(dateStyle).format(timestamp - (60 * num * 60 * 1000))
    }

    fun getCurentYear(date: Date): Int {
        val cal = Calendar.getInstance()
        cal.time = date
        return cal.get(Calendar.YEAR)
    }

    fun getCurentMonth(date: Date): Int {
        val cal = Calendar.getInstance()
        cal.time = date
        // Calendar.MONTH is zero-based, so a January date yields 0.
        return cal.get(Calendar.MONTH)
    }

    fun getCurentDay(date: Date): Int {
        val cal = Calendar.getInstance()
        cal.time = date
        return cal.get(Calendar.DAY_OF_MONTH)
    }

    fun getCurentHour(date: Date): Int {
        val cal = Calendar.getInstance()
        cal.time = date
        // Calendar.HOUR is the 12-hour field, so 15:00 yields 3.
        return cal.get(Calendar.HOUR)
    }


    fun getCurentMinute(date: Date): Int {
        val cal = Calendar.getInstance()
        cal.time = date
        return cal.get(Calendar.MINUTE)
    }

    @Throws(ParseException::class)
    fun string2Date(
        dateString: String,
        simpleDateFormat: SimpleDateFormat
    ): Date {
        // Uses the same empty-string rule as the pattern-based overload, but the caller supplies
        // and keeps the formatter.
        if (dateString.isEmpty()) return Date()
        return simpleDateFormat.parse(dateString)
    }
}
