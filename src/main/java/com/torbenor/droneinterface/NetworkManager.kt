package com.torbenor.droneinterface

import kotlinx.coroutines.flow.StateFlow

/**
 * connect and stop return nothing; progress and failures surface through connectionState.
 */
interface NetworkManager : InnerManager {
    /**
     * Connects to the server
     * @param settings Network connection settings
     */
    suspend fun connect(settings: NetworkRtkSettings)

    /**
     * A State Flow that represents the connection status
     */
    val connectionState: StateFlow<State>

    /**
     * Stops the connection to the server
     */
    suspend fun stop()

    /**
     * The connection status
     */
    sealed interface State {
        object DISCONNECTED : State
        object CONNECTING : State
        object CONNECTED : State
        // Unlike the RTK status error, this message is never null.
        data class ERROR(val error: String) : State
    }

    data class NetworkRtkSettings(
        val address: String,
        val port: Int,
        val username: String,
        val password: String,
        val mount: String
    )
}
