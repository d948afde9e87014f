/*
 * Lists three results of a date check: too short, good, or wrong format.
 */
package com.torbenor.dronoblade_android.logs_upload

enum class DateFormat {
    TOO_SHORT,
    GOOD,
    WRONG_FORMAT
}
