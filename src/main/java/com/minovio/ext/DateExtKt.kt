/*
 * Checks whether a date is earlier than this same moment three calendar days ago.
 */
package com.minovio.ext

import java.util.Calendar
import java.util.Date

fun Date.isOlderThanThreeDays(): Boolean {
    val calendar = Calendar.getInstance()
    calendar.add(Calendar.DATE, -3)
    val threeDayDate = calendar.time
    return this.time < threeDayDate.time
}
