/*
 * Converts each incoming mission record into its flight distance and passes it on to the wrapped
 * collector.
 */
package com.torbenor.dronoblade_android.live_view_screen

import com.torbenor.core.database.MissionEntity

import kotlinx.coroutines.flow.FlowCollector

class LiveViewVMDistanceFlowCollector (private val collector: FlowCollector<Double?>): FlowCollector<MissionEntity> {
    override suspend fun emit(value: MissionEntity) {
        val rawFlightDistance = value.parameters.get("flightDistance") as String?
        val flightDistance = rawFlightDistance?.toDoubleOrNull()
        collector.emit(flightDistance)

    }
}
