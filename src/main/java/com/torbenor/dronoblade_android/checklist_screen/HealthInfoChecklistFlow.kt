/*
 * Turns a flow of health-message lists into checklist items: each collect runs the upstream flow
 * through a fresh HealthInfoChecklistCollector wrapping the downstream collector.
 */
package com.torbenor.dronoblade_android.checklist_screen

import com.torbenor.droneinterface.HealthInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HealthInfoChecklistFlow(
    private val upstream: Flow<List<HealthInfo>>
) : Flow<ChecklistItem?> {

    override suspend fun collect(collector: FlowCollector<ChecklistItem?>) {
        upstream.collect(
            HealthInfoChecklistCollector(collector)
        )
    }
}
