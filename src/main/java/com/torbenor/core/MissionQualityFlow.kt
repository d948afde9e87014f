/*
 * Turns a stream of stored preferences into a stream of mission quality settings by wrapping each
 * downstream collector in a collector that reads one key.
 */
package com.torbenor.core

import androidx.datastore.preferences.core.Preferences

import com.torbenor.core.database.MissionQuality

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MissionQualityFlow(private val flow: Flow<Preferences>): Flow<MissionQuality?> {
    override suspend fun collect(collector: FlowCollector<MissionQuality?>) {
        flow.collect(MissionQualityFlowCollector(collector))
    }
}
