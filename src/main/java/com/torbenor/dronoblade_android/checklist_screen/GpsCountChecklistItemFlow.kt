package com.torbenor.dronoblade_android.checklist_screen

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Exposes satellite counts as checklist items by collecting the source through a new
 * GpsCountChecklistItemCollector per collect call.
 */
class GpsCountChecklistItemFlow(
    private val source: Flow<Int?>
) : Flow<ChecklistItem> {
    override suspend fun collect(collector: FlowCollector<ChecklistItem>) {
        source.collect(GpsCountChecklistItemCollector(collector))
    }
}
