/*
 * Converts each preferences snapshot into a MissionQuality and forwards it downstream, giving null
 * when the key is absent.
 */
package com.torbenor.core

import androidx.datastore.preferences.core.Preferences

import com.torbenor.core.database.MissionQuality

import kotlinx.coroutines.flow.FlowCollector

internal class MissionQualityFlowCollector(private val unsafeFlow: FlowCollector<MissionQuality?>): FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unknown stored name yields null
        val missionQuality = value[GlobalSettings.MISSION_QUALITY_KEY]?.let {
            try {
                MissionQuality.valueOf(it)
            } catch (e: IllegalArgumentException) {
                null
            }
        }
        // Emits exactly once per snapshot, null included, so collectors see the value disappear
        // too.
        unsafeFlow.emit(missionQuality)
    }
}
