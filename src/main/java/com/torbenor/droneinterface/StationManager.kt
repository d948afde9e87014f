package com.torbenor.droneinterface

import kotlinx.coroutines.flow.StateFlow

/**
 * Подключение к станции через удаленное управление: используется
 * в случае, когда дрон находится на земле на базе станции.
 *
 * На ходу может быть нужно сменить станцию: тогда надо убедиться,
 * что мы соединились с новой: поэтому требуется работа через
 * StateFlow.
 */
interface StationManager : InnerManager {

    /**
     * CONNECTED names the station actually joined, so callers can check it matches the one they
     * asked for after switching.
     */
    sealed interface State {
        object DISCONNECTED : State
        object SEARCHING : State
        object CONNECTING : State
        data class CONNECTED(val station: Station) : State
        data class ERROR(val error: String) : State
    }

    val connectionState: StateFlow<State>
    val availableStations: StateFlow<List<Station>>

    /**
     * Returning does not confirm the link. Wait for connectionState to become CONNECTED with this
     * station.
     */
    suspend fun connect(station: Station)
    suspend fun startSearch()
    suspend fun stopSearch()

    data class Station(val id: Int, val name: String)
}
