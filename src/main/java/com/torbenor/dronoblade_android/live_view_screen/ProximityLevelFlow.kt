/*
 * Wraps a sensor-distance flow as a flow of proximity levels, whose output has the input type that
 * ProximityColorFlow takes.
 */
package com.torbenor.dronoblade_android.live_view_screen

import com.torbenor.droneinterface.SensorDistances

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProximityLevelFlow(private val flow: Flow<SensorDistances>) : Flow<ProximityLevel?>{
    override suspend fun collect(collector: FlowCollector<ProximityLevel?>) {
        // Collection is lazy: sensor readings are read only while a downstream collector is
        // active.
        flow.collect(
            ProximityLevelCollector(
                collector = collector
            )
        )
    }
}
