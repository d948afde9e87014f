/*
 * Adapts a nullable compass calibration flag stream into checklist items, running the source
 * through a fresh CompassChecklistItemCollector per collect call.
 */
package com.torbenor.dronoblade_android.checklist_screen

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CompassChecklistItemFlow(
    private val source: Flow<Boolean?>
) : Flow<ChecklistItem> {
    override suspend fun collect(collector: FlowCollector<ChecklistItem>) {
        source.collect(CompassChecklistItemCollector(collector))
    }
}
