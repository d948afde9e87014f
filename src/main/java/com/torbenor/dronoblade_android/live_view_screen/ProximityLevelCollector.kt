/*
 * Reduces each set of sensor distances to the result of min() and emits the proximity level that
 * getProximityLevel gives for it.
 */
package com.torbenor.dronoblade_android.live_view_screen

import com.torbenor.droneinterface.SensorDistances

import kotlinx.coroutines.flow.FlowCollector

class ProximityLevelCollector(
    private val collector: FlowCollector<ProximityLevel?>
): FlowCollector<SensorDistances>{
    override suspend fun emit(value: SensorDistances) {
        collector.emit(getProximityLevel(value.min()))
    }
}
