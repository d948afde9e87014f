package com.torbenor.droneinterface

import kotlinx.coroutines.flow.StateFlow

/**
 * status is a StateFlow, so it always holds a current value.
 */
interface iRtkManager : InnerManager {
    val status: StateFlow<RtkStatus>

    sealed interface RtkStatus {
        object DISCONNECTED : RtkStatus
        object SEARCHING : RtkStatus
        object CONVERGING : RtkStatus
        object CONNECTED : RtkStatus
        data class ERROR(val error: String?) : RtkStatus
    }
}

/**
 * Station CONNECTING is reported as CONVERGING; CONNECTED matches whatever data it carries.
 */
private fun StationManager.State.toRtkStatus(): iRtkManager.RtkStatus = when (this) {
    StationManager.State.DISCONNECTED -> iRtkManager.RtkStatus.DISCONNECTED
    StationManager.State.SEARCHING -> iRtkManager.RtkStatus.SEARCHING
    StationManager.State.CONNECTING -> iRtkManager.RtkStatus.CONVERGING
    is StationManager.State.CONNECTED -> iRtkManager.RtkStatus.CONNECTED
    is StationManager.State.ERROR -> iRtkManager.RtkStatus.ERROR(error)
}

/**
 * Network states map one-to-one except CONNECTING, which becomes CONVERGING; SEARCHING never
 * results.
 */
private fun NetworkManager.State.toRtkStatus(): iRtkManager.RtkStatus = when (this) {
    NetworkManager.State.DISCONNECTED -> iRtkManager.RtkStatus.DISCONNECTED
    NetworkManager.State.CONNECTING -> iRtkManager.RtkStatus.CONVERGING
    NetworkManager.State.CONNECTED -> iRtkManager.RtkStatus.CONNECTED
    is NetworkManager.State.ERROR -> iRtkManager.RtkStatus.ERROR(error)
}
