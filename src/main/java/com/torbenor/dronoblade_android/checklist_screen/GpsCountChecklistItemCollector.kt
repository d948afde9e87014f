/*
 * Grades a nullable satellite count into a GPS Count checklist item and forwards it downstream.
 */
package com.torbenor.dronoblade_android.checklist_screen

import kotlinx.coroutines.flow.FlowCollector

class GpsCountChecklistItemCollector(
    private val downstream: FlowCollector<ChecklistItem>
) : FlowCollector<Int?> {

    override suspend fun emit(value: Int?) {
        // Branches are tried in order, so 2 is ERROR and the second range only sees 3 to 5; null
        // fails both ranges.
        val (text, warning) = when {
            value in 0..2 -> "$value" to WarningLevel.ERROR
            value in 2..5 -> "$value" to WarningLevel.WARNING
            value == null -> "No GPS Error" to WarningLevel.ERROR
            else -> "$value" to WarningLevel.OK
        }
        val item = ChecklistItem(
            "GPS Count",
            text,
            warning
        )
        downstream.emit(item)
    }
}
