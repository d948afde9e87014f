/*
 * Wraps a number flow so that each collection passes every upstream value through
 * HeightLimitCollector, emitting one checklist item per value.
 */
package com.torbenor.dronoblade_android.checklist_screen

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HeightLimitFlow(val upstream: Flow<Number>) : Flow<ChecklistItem> {
    override suspend fun collect(collector: FlowCollector<ChecklistItem>) {
        upstream.collect(HeightLimitCollector(collector))
    }
}
