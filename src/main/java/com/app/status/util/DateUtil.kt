/*
 * Formats and parses yyyy-MM-dd dates in the default locale and counts calendar days between
 * instants in the default time zone.
 */
package com.app.status.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtil {

    fun formatDate(date: Date): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
    }

    fun parseDate(str: String): Date? {
        return try {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(str)
        } catch (e: Exception) {
            null
        }
    }

    fun daysBetween(startDate: Date, endDate: Date): Int {
        val startDay = toDayNumber(startDate.time)
        val endDay = toDayNumber(endDate.time)
        // Counts inclusively: the same local day gives 1, the next day gives 2, and an end one day
        // before the start gives 0.
        return endDay - startDay + 1
    }

    fun toDayNumber(millis: Long): Int {
        val offset = TimeZone.getDefault().getOffset(millis)
        return ((millis + offset) / (1000L * 60 * 60 * 24)).toInt()
    }

}
