/*
 * Wraps a flow of station manager states so collectors receive the station while the state is
 * CONNECTED and null otherwise, mapping each value through ConnectedStationCollector.
 */
package com.torbenor.dronoblade_android.settings.rtk_settings

import com.torbenor.droneinterface.StationManager
import com.torbenor.droneinterface.StationManager.Station
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConnectedStationFlow(
    private val source: Flow<StationManager.State?>
) : Flow<Station?> {
    override suspend fun collect(collector: FlowCollector<Station?>) {
        source.collect(ConnectedStationCollector(collector))
    }
}
