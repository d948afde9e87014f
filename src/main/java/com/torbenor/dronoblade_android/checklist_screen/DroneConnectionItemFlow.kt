/*
 * Maps a stream of drone values to Drone Connection checklist items.
 */
package com.torbenor.dronoblade_android.checklist_screen

import com.torbenor.droneinterface.iDrone
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DroneConnectionItemFlow(private val flow: Flow<iDrone?>) : Flow<ChecklistItem> {

    override suspend fun collect(collector: FlowCollector<ChecklistItem>) {
        flow.collect{
            // Null means no connected drone and is critical; any non-null drone counts as
            // connected.
            val item = when(it){
                null -> ChecklistItem("Drone Connection", "No drone", WarningLevel.CRITICAL)
                else -> ChecklistItem("Drone Connection", "Connected", WarningLevel.OK)
            }
            // Emits once per upstream value; identical items are not deduplicated.
            collector.emit(item)
        }
    }
}
