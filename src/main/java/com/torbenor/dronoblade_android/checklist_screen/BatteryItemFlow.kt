/*
 * Wraps an untyped source flow so that each charge value it emits reaches collectors as a battery
 * checklist item.
 */
package com.torbenor.dronoblade_android.checklist_screen

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BatteryItemFlow(private val source: Flow<Any>) : Flow<ChecklistItem> {
    override suspend fun collect(collector: FlowCollector<ChecklistItem>) {
        source.collect(BatteryItemCollector(collector))
    }
}
