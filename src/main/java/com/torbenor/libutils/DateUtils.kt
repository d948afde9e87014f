/*
 * Date helpers that step through days with a Calendar in the default time zone and locale.
 */
package com.torbenor.libutils

import java.util.Calendar
import java.util.Date

fun Date.addDays(n: Int): Date {
    val calendar = Calendar.getInstance()
    calendar.time = this
    calendar.add(Calendar.DATE, n)
    return calendar.time
}

/**
 * Returns list of days between start and end.
 * */
fun daysBetween(start: Date, end: Date): List<Date> {
    var current = start
    // Start after end gives an empty list. Start equal to end still yields start plus the next
    // day, because the loop adds a day before it compares.
    return if (current.after(end)) emptyList()
    else mutableListOf(current).also {
        // The list includes start and stops at the first date at or past end: start at noon with
        // end two days later at noon gives three dates.
        for (i in 0..1_000_000) {
            current = current.addDays(1)
            it.add(current)
            if (current >= end) {
                return@daysBetween it
            }
        }
        throw RuntimeException("Infinite loop in daysBetween")
    }
}
