/*
 * Writes a station's id and name into mutable preferences through a suspend invoke operator, so an
 * instance can be called like a function.
 */
package com.torbenor.core

import androidx.datastore.preferences.core.MutablePreferences
import com.torbenor.droneinterface.StationManager

class MobileStationUpdate(private val station: StationManager.Station) {
    operator suspend fun invoke(preferences: MutablePreferences) {
        // The id and name are both written so that RtkStationFlow can rebuild the station from
        // them.
        preferences[GlobalSettings.STATION_ID] = station.id
        preferences[GlobalSettings.STATION_NAME] = station.name
    }
}
