/*
 * Edit action that stores the given maximum flight speed under MAX_FLIGHT_SPEED_KEY when run
 * inside a DataStore edit.
 */
package com.torbenor.core

import androidx.datastore.preferences.core.MutablePreferences

private class WriteMaxFlightSpeedAction(private val maxFlightSpeed: Double) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[GlobalSettings.MAX_FLIGHT_SPEED_KEY] = maxFlightSpeed
    }
}
