/*
 * Wraps a flow of nullable remote modes so that each collection passes every upstream value, null
 * included, through RcModeCollector.
 */
package com.torbenor.dronoblade_android.checklist_screen

import com.torbenor.droneinterface.RemoteMode

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RcModeFlow (val upstream: Flow<RemoteMode?>) : Flow<ChecklistItem> {
    override suspend fun collect(collector: FlowCollector<ChecklistItem>) {
        upstream.collect(RcModeCollector(collector))
    }
}
