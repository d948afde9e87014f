/*
 * Exposes the sun compass visibility flag as a flow of booleans by wrapping each collector in a
 * preferences-reading collector.
 */
package com.torbenor.core

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ShowSunCompassFlow(private val flow: Flow<Preferences>): Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(ShowSunCompassFlowCollector(collector))
    }
}
