/*
 * Merges nullable checklist item flows into one list flow, dropping null items.
 */
package com.torbenor.dronoblade_android.checklist_screen

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

class CombineChecklistItemFlows(private val flows: Array<Flow<ChecklistItem?>>) :
    Flow<List<ChecklistItem>> {
    override suspend fun collect(collector: FlowCollector<List<ChecklistItem>>) {
        // Emits only after every flow has emitted once, then on each change.
        combine(*flows) {
            it.filterNotNull() //take into account all flows
        }.collect(collector)
    }
}
