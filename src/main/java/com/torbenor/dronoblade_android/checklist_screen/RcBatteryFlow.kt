/*
 * Wraps a number flow so that each collection passes every upstream value through
 * RcBatteryCollector, emitting one checklist item per value.
 */
package com.torbenor.dronoblade_android.checklist_screen

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RcBatteryFlow (val upstream: Flow<Number>) : Flow<ChecklistItem> {
    override suspend fun collect(collector: FlowCollector<ChecklistItem>) {
        upstream.collect(RcBatteryCollector(collector))
    }
}
