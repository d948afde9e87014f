/*
 * Reads the maximum flight speed from each preferences snapshot and forwards it.
 */
package com.torbenor.core

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class MaxFlightSpeedFlowCollector(private val unsafeFlow: FlowCollector<Double>): FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key gives 1.5, so collectors never receive null.
        unsafeFlow.emit(value[GlobalSettings.MAX_FLIGHT_SPEED_KEY] ?: 1.5)
    }
}
