/*
 * Adapts a flow of nullable Unit values into checklist items: each collect starts the upstream
 * flow and passes every value through a ChecklistItemFlowMap2Collector wrapping the downstream
 * collector.
 */
package com.torbenor.dronoblade_android.checklist_screen

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChecklistItemFlowMap2(
    private val upstream: Flow<Unit?>,
) : Flow<ChecklistItem?> {

    override suspend fun collect(collector: FlowCollector<ChecklistItem?>) {
        upstream.collect(
            ChecklistItemFlowMap2Collector(collector)
        )
    }
}
