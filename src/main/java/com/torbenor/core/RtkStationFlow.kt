/*
 * Maps each preferences snapshot to a station built from the stored id and name, or to null.
 */
package com.torbenor.core

import androidx.datastore.preferences.core.Preferences
import com.torbenor.droneinterface.StationManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RtkStationFlow(private val flow: Flow<Preferences>) :
    Flow<StationManager.Station?> {
    override suspend fun collect(collector: FlowCollector<StationManager.Station?>) {
        flow.collect {
            // Both keys are required. For example, an id stored without a name emits null rather
            // than a partial station.
            collector.emit(it[GlobalSettings.STATION_ID]?.let { id ->
                it[GlobalSettings.STATION_NAME]?.let { name ->
                    StationManager.Station(id, name)
                }
            })
        }
    }
}
