package com.torbenor.dronoblade_android.settings.rtk_settings

import com.torbenor.droneinterface.StationManager
import com.torbenor.droneinterface.StationManager.Station
import kotlinx.coroutines.flow.FlowCollector

/**
 * T must be a StationManager.State? at runtime, or the cast in emit throws. Every upstream value
 * is forwarded, repeats included.
 */
class ConnectedStationCollector<T>( private val downstream: FlowCollector<Station?>) : FlowCollector<T> {
    // Emits the station only while the state is CONNECTED, otherwise null
    override suspend fun emit(value: T) {
        downstream.emit((value as StationManager.State?)?.let {
            (it as? StationManager.State.CONNECTED)?.station
        })
    }
}
