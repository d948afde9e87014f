/*
 * Maps a GPS signal level on a 0 to 5 scale to a GPS Signal checklist item, where 0–1 is ERROR,
 * 2–3 is WARNING and 4–5 is OK, then emits it downstream.
 */
package com.torbenor.dronoblade_android.checklist_screen

import com.torbenor.droneinterface.GpsSignal

import kotlinx.coroutines.flow.FlowCollector

class GpsSignalChecklistItemCollector(
    private val downstream: FlowCollector<ChecklistItem>
) : FlowCollector<GpsSignal> {

    override suspend fun emit(value: GpsSignal) {
        // Each branch compares by equals against a newly built GpsSignal, so any level outside 0
        // to 5 reaches the no-signal ERROR branch.
        val (text, warningLevel) = when (value) {
            GpsSignal(0) -> "Weak signal 0/5" to WarningLevel.ERROR
            GpsSignal(1) -> "Weak signal 1/5" to WarningLevel.ERROR
            GpsSignal(2) -> "Moderate signal 2/5" to WarningLevel.WARNING
            GpsSignal(3) -> "Moderate signal 3/5" to WarningLevel.WARNING
            GpsSignal(4) -> "Good signal 4/5" to WarningLevel.OK
            GpsSignal(5) -> "Good signal 5/5" to WarningLevel.OK
            else -> "No signal" to WarningLevel.ERROR
        }
        val item = ChecklistItem(
            "GPS Signal",
            text,
            warningLevel
        )
        downstream.emit(item)
    }
}
