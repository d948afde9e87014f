/*
 * Wraps the RTK station manager from RTKCenter behind the StationManager interface, turning its
 * listener callbacks into state flows and its callback-based commands into suspend functions. The
 * factory new builds three callbackFlows, keeps the search results as availableStations, and
 * combines connect status with connected-station info into connectionState. Both state flows start
 * eagerly in the caller's scope, so their listeners stay registered until that scope is cancelled.
 * All instances share one IRTKStationManager held by the companion.
 */
package com.torbenor.djidrivers.rtk

import com.torbenor.djidrivers.SuspendCallback
import com.torbenor.droneinterface.StationManager
import com.torbenor.droneinterface.StationManager.State
import com.torbenor.droneinterface.StationManager.Station
import com.torbenor.libutils.getLogger
import com.torbenor.libutils.i
import com.torbenor.libutils.withInitialNull
import dji.sdk.keyvalue.value.rtkbasestation.RTKStationConnetState
import dji.v5.common.callback.CommonCallbacks
import dji.v5.manager.aircraft.rtk.RTKCenter
import dji.v5.manager.aircraft.rtk.station.ConnectedRTKStationInfo
import dji.v5.manager.aircraft.rtk.station.ConnectedRTKStationInfoListener
import dji.v5.manager.aircraft.rtk.station.RTKStationConnectStatusListener
import dji.v5.manager.aircraft.rtk.station.SearchRTKStationListener
import dji.v5.manager.interfaces.IRTKCenter
import dji.v5.manager.interfaces.IRTKStationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The constructor is private, so instances come only from new, which supplies the two prebuilt
 * state flows.
 */
internal class RtkStationManager private constructor(
    override val availableStations: StateFlow<List<Station>>,
    override val connectionState: StateFlow<State>,
) : StationManager {
    override suspend fun startSearch() = suspendCancellableCoroutine { cont ->
        stationManager.startSearchRTKStation(SuspendCallback(cont))
    }

    override suspend fun stopSearch() = suspendCancellableCoroutine { cont ->
        stationManager.stopSearchRTKStation(SuspendCallback(cont))
    }

    override suspend fun connect(station: Station) {
        // Searching is stopped first, and the connect request is sent only after stopSearch has
        // resumed.
        stopSearch()
        suspendCancellableCoroutine<Unit?> { cont ->
            stationManager.startConnectToRTKStation(station.id, SuspendCallback(cont))
        }
    }

    companion object {
        /**
         * Resolved once in the companion and shared by every instance.
         */
        private val rtkCenter: IRTKCenter = RTKCenter.getInstance()

        private val stationManager: IRTKStationManager = rtkCenter.rtkStationManager

        fun new(scope: CoroutineScope) : RtkStationManager {
            // Each search callback replaces the whole list rather than adding to it, and the value
            // is an empty list until the first callback arrives.
            val availableStations = callbackFlow<List<Station>> {
                val listener = SearchRTKStationListener {
                    trySend(it.map { Station(it.stationId, it.stationName) })
                }
                stationManager.addSearchRTKStationListener(listener)
                // Runs when collection ends, here when the scope is cancelled, so the listener is
                // removed at the same time.
                awaitClose {
                    stationManager.removeSearchRTKStationListener(listener)
                }
            }.stateIn(scope, SharingStarted.Eagerly, emptyList())

            val statusObservable = callbackFlow<RTKStationConnetState> {
                val listener = RTKStationConnectStatusListener {
                    trySend(it)
                }
                stationManager.addRTKStationConnectStatusListener(listener)
                awaitClose { stationManager.removeRTKStationConnectStatusListener(listener) }
            }

            val stationInfoObservable = callbackFlow<ConnectedRTKStationInfo> {
                val listener = ConnectedRTKStationInfoListener {
                    trySend(it)
                }
                stationManager.addConnectedRTKStationInfoListener(listener)
                awaitClose { stationManager.removeConnectedRTKStationInfoListener(listener) }
            }

            // combine waits until both sources have emitted, then recomputes and logs the pair on
            // every update of either one.
            val connectionState = statusObservable
                .withInitialNull().combine(stationInfoObservable.withInitialNull()) { status, info ->
                    getLogger().i("Rtk Mobile Station Observable | Status : $status | Station info : $info")
                    when (status) {
                        RTKStationConnetState.CONNECTING -> State.CONNECTING
                        // CONNECTED is reported only once station info is present, and without it
                        // the state stays CONNECTING.
                        RTKStationConnetState.CONNECTED -> info?.let { State.CONNECTED(Station(it.stationId, it.stationName)) } ?: State.CONNECTING
                        RTKStationConnetState.SCANNING -> State.SEARCHING
                        // A null status counts as DISCONNECTED, as the idle and unknown states do,
                        // and DISCONNECTED is also the initial value.
                        RTKStationConnetState.DISCONNECTED,
                        RTKStationConnetState.UNKNOWN,
                        RTKStationConnetState.IDLE,
                        null -> State.DISCONNECTED
                    }
                }.stateIn(scope, SharingStarted.Eagerly, State.DISCONNECTED)

            return RtkStationManager(availableStations, connectionState)
        }
    }
}
