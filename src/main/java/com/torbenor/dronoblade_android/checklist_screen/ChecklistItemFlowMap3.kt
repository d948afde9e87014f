/*
 * Turns camera calibration states into checklist items: each collect starts the upstream flow, and
 * a ChecklistItemFlowMap3Collector maps every state and forwards the result downstream.
 */
package com.torbenor.dronoblade_android.checklist_screen

import com.torbenor.core.CameraCalibrationState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChecklistItemFlowMap3(private val upstream: Flow<CameraCalibrationState>) : Flow<ChecklistItem?> {

    override suspend fun collect(collector: FlowCollector<ChecklistItem?>) {
        upstream.collect(
            ChecklistItemFlowMap3Collector(collector)
        )
    }
}
