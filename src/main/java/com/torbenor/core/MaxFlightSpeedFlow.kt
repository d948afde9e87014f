/*
 * Exposes the maximum flight speed as a flow of doubles by wrapping each collector in a
 * preferences-reading collector.
 */
package com.torbenor.core

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MaxFlightSpeedFlow(private val flow: Flow<Preferences>): Flow<Double> {
    override suspend fun collect(collector: FlowCollector<Double>) {
        flow.collect(MaxFlightSpeedFlowCollector(collector))
    }
}
