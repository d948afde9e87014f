/*
 * Presents a mission flow as a cold flow of orientation selections; each collect subscribes to the
 * source and maps every mission through an OrientationSelectionCollector.
 */
package com.torbenor.dronoblade_android.live_view_screen

import com.torbenor.core.database.MissionEntity
import com.torbenor.dronoblade_android.blade_orientation.OrientationSelection

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OrientationSelectionFlow(
    private val flow: Flow<MissionEntity>
) : Flow<OrientationSelection?>{
    override suspend fun collect(collector: FlowCollector<OrientationSelection?>) {
        // A new collector is built for each subscription, so separate subscribers share no state.
        flow.collect(
            OrientationSelectionCollector(
                collector = collector
            )
        )
    }
}
