/*
 * Wraps a GpsSignal stream as a checklist-item flow; every collect call runs the source through a
 * new GpsSignalChecklistItemCollector bound to the caller.
 */
package com.torbenor.dronoblade_android.checklist_screen

import com.torbenor.droneinterface.GpsSignal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GpsSignalChecklistItemFlow(
    private val source: Flow<GpsSignal>
) : Flow<ChecklistItem> {
    override suspend fun collect(collector: FlowCollector<ChecklistItem>) {
        source.collect(GpsSignalChecklistItemCollector(collector))
    }
}
