/*
 * Defines the RTK manager contract and derives a single status from whichever inner manager is
 * current. statusFlow combines the inner manager with the enabled flag. On every change it follows
 * the new manager's connectionState, which the private converters below map to RtkStatus. Any
 * inner manager that is neither a network nor a station manager collapses into a constant status,
 * chosen by whether it is null and whether RTK is enabled.
 */
package com.torbenor.droneinterface

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

/**
 * The status is given by statusFlow(), from the current inner manager.
 */
interface iRtkManager : InnerManager {

    /**
     * Unified status across both kinds of inner manager; the message of ERROR is nullable.
     */
    sealed interface RtkStatus {
        object DISABLED : RtkStatus
        object DISCONNECTED : RtkStatus
        object SEARCHING : RtkStatus
        object CONVERGING : RtkStatus
        object CONNECTED : RtkStatus
        data class ERROR(val error: String?) : RtkStatus
    }

    suspend fun setEnabled(on: Boolean)
    val isEnabled: StateFlow<Boolean>

    suspend fun setType(type: RtkType)
    val type: StateFlow<RtkType>

    val inner: StateFlow<InnerManager?>
    /**
     * combine emits once both StateFlows have a value and again whenever either changes.
     * transformLatest then cancels the previous inner subscription, so a replaced manager's states
     * stop arriving.
     */
    fun statusFlow(): Flow<RtkStatus> = combine(inner, isEnabled) { manager, on ->
        Pair(manager, on)
    }.transformLatest { (manager, on) ->
        emitAll(
            when (manager) {
                is NetworkManager ->
                    manager.connectionState.map { it.toRtkStatus() }
                is StationManager ->
                    manager.connectionState.map { it.toRtkStatus() }
                else ->
                    // Enabled but no manager available yet counts as disconnected
                    if (manager == null && on) {
                        flowOf(RtkStatus.DISCONNECTED)
                    } else {
                        // Reached when RTK is off, or when the manager is not null but is of
                        // neither handled type. For example, manager = null with on = false gives
                        // DISABLED.
                        flowOf(RtkStatus.DISABLED)
                    }
            }
        )
    }
}

/**
 * Station CONNECTING counts as CONVERGING. The when has no else, so each new State must be mapped
 * here before this compiles.
 */
private fun StationManager.State.toRtkStatus(): iRtkManager.RtkStatus = when (this) {
    StationManager.State.DISCONNECTED -> iRtkManager.RtkStatus.DISCONNECTED
    StationManager.State.SEARCHING -> iRtkManager.RtkStatus.SEARCHING
    StationManager.State.CONNECTING -> iRtkManager.RtkStatus.CONVERGING
    is StationManager.State.CONNECTED -> iRtkManager.RtkStatus.CONNECTED
    is StationManager.State.ERROR -> iRtkManager.RtkStatus.ERROR(error)
}

/**
 * Network has no searching stage, so CONNECTING maps straight to CONVERGING.
 */
private fun NetworkManager.State.toRtkStatus(): iRtkManager.RtkStatus = when (this) {
    NetworkManager.State.DISCONNECTED -> iRtkManager.RtkStatus.DISCONNECTED
    NetworkManager.State.CONNECTING -> iRtkManager.RtkStatus.CONVERGING
    NetworkManager.State.CONNECTED -> iRtkManager.RtkStatus.CONNECTED
    is NetworkManager.State.ERROR -> iRtkManager.RtkStatus.ERROR(error)
}
