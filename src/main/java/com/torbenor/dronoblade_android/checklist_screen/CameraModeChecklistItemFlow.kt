/*
 * Turns camera modes into checklist items; each collect call collects the source through a new
 * CameraModeChecklistItemCollector wrapping the caller's collector.
 */
package com.torbenor.dronoblade_android.checklist_screen

import com.torbenor.droneinterface.CameraMode

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CameraModeChecklistItemFlow(
    private val source: Flow<CameraMode>
) : Flow<ChecklistItem> {
    override suspend fun collect(collector: FlowCollector<ChecklistItem>) {
        source.collect(CameraModeChecklistItemCollector(collector))
    }
}
