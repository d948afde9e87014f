/*
 * Edit action that stores the selected MissionQuality's name under MISSION_QUALITY_KEY, the form
 * missionQualityFlow decodes with valueOf.
 */
package com.torbenor.core

import androidx.datastore.preferences.core.MutablePreferences

import com.torbenor.core.database.MissionQuality

private class WriteMissionQualityAction(private val selectedMissionQuality: MissionQuality) :
    suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[GlobalSettings.MISSION_QUALITY_KEY] = selectedMissionQuality.name
    }
}
