/*
 * Holds a start and an end date, either of which may be null.
 */
package com.torbenor.dronoblade_android.logs_upload

import java.util.Date

data class DateRange(val start: Date?, val end: Date?)
