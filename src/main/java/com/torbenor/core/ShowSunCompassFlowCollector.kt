/*
 * Reads the sun compass flag from each preferences snapshot and forwards it.
 */
package com.torbenor.core

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class ShowSunCompassFlowCollector(private val unsafeFlow: FlowCollector<Boolean>): FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key gives true, so the compass counts as shown until it is stored.
        unsafeFlow.emit(value[GlobalSettings.SHOW_SUN_COMPASS] ?: true)
    }
}
