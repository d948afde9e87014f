package com.torbenor.dronoblade_android.checklist_screen

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits one "Compass" item per upstream value; true and null both give ERROR.
 */
class CompassChecklistItemCollector(
    private val downstream: FlowCollector<ChecklistItem>
) : FlowCollector<Boolean?> {

    override suspend fun emit(value: Boolean?) {
        // Only an explicit false counts as calibrated; null falls through to "Not Calibrated"
        val (text, warningLevel) = when (value) {
            false -> "Calibrated" to WarningLevel.OK
            else -> "Not Calibrated" to WarningLevel.ERROR
        }
        val item = ChecklistItem(
            "Compass",
            text,
            warningLevel
        )
        downstream.emit(item)
    }
}
