/*
 * Exposes whether virtual sticks are enabled as an always-current StateFlow, fed by the SDK's
 * virtual stick state listener. The listener also logs and records telemetry for state and
 * authority-change reasons. setVirtualJoysticksEnabled turns the SDK's completion callbacks into a
 * suspending call that returns on success or throws on failure.
 */
package com.torbenor.djidrivers

import com.torbenor.droneinterface.DriverError
import com.torbenor.droneinterface.Observable
import com.torbenor.libutils.d
import com.torbenor.libutils.i
import com.torbenor.libutils.logger
import com.torbenor.libutils.w
import com.torbenor.libutils.telemetry.logEvent

import dji.sdk.keyvalue.value.flightcontroller.FlightControlAuthorityChangeReason
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.manager.aircraft.virtualstick.VirtualStickManager
import dji.v5.manager.aircraft.virtualstick.VirtualStickState
import dji.v5.manager.aircraft.virtualstick.VirtualStickStateListener
import dji.v5.manager.interfaces.IVirtualStickManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.stateIn

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class VirtualStickObservable(
    scope: CoroutineScope
) : Observable<Boolean> {
    private val virtualStickManager: IVirtualStickManager = VirtualStickManager.getInstance()
    /**
     * The producer registers the state listener once and runs until the flow's collection is
     * cancelled.
     */
    override val flow: StateFlow<Boolean> = callbackFlow {
        val listener = object : VirtualStickStateListener {
            override fun onVirtualStickStateUpdate(stickState: VirtualStickState) {
                // trySend does not suspend, so it can be called from the SDK callback. Only the
                // enable flag is published, while the advanced-mode and authority-owner values are
                // just logged.
                trySend(stickState.isVirtualStickEnable)
                logEvent(
                    "Virtual stick switched",
                    "State" to stickState.isVirtualStickEnable.toString()
                            + " " + stickState.isVirtualStickAdvancedModeEnabled.toString()
                            + " " + stickState.currentFlightControlAuthorityOwner.toString(),
                )
                logger.i(
                    "Virtual stick switched to ${stickState.isVirtualStickEnable} ${stickState.isVirtualStickAdvancedModeEnabled} ${stickState.currentFlightControlAuthorityOwner.toString()}"
                )
            }

            override fun onChangeReasonUpdate(reason: FlightControlAuthorityChangeReason) {
                logEvent(
                    "Toggle Virtual stick reason changed",
                    "Reason" to reason.toString()
                )
                logger.i("Virtual stick reason changed: $reason")
            }
        }
        virtualStickManager.setVirtualStickStateListener(listener)
        logEvent("VirtualStickManager", "Listener" to "Set")
        // With Eagerly sharing, collection ends only when the given scope is cancelled; the
        // listener is then removed from the manager.
        awaitClose {
            virtualStickManager.removeVirtualStickStateListener(listener)
            logEvent("VirtualStickManager", "Listener" to "Removed")
        }
    }.stateIn(scope, SharingStarted.Eagerly, false) // Never stop the listener, always active

    override suspend fun get(): Boolean {
        // Returns the cached latest state without querying the SDK.
        return this.flow.value
    }

    suspend fun setVirtualJoysticksEnabled(enabled: Boolean) {
        // Suspends until one of the completion callbacks resumes the continuation. The Boolean
        // value is not used by callers; only success versus exception matters.
        suspendCoroutine<Boolean> { continuation ->
            if (enabled) {
                virtualStickManager.enableVirtualStick(object : CommonCallbacks.CompletionCallback {
                    override fun onSuccess() {
                        // Advanced mode is requested only after enabling succeeds, and this call's
                        // outcome is not awaited.
                        virtualStickManager.setVirtualStickAdvancedModeEnabled(true)
                        logEvent("Virtual sticks", "Enable" to "Success")
                        logger.d("Virtual sticks enabled")
                        continuation.resume(true)
                    }

                    override fun onFailure(error: IDJIError) {
                        // SDK errors on enable are wrapped in HardwareError, while errors on
                        // disable become DriverError below.
                        continuation.resumeWithException(HardwareError(error))
                        logEvent("Virtual sticks", "Enable" to "Failure")
                    }
                })
            } else {
                virtualStickManager.disableVirtualStick(object : CommonCallbacks.CompletionCallback {
                    override fun onSuccess() {
                        logEvent("Virtual sticks", "Disable" to "Success")
                        continuation.resume(true)
                    }

                    override fun onFailure(error: IDJIError) {
                        // This error code is treated as "already disabled" and reported as
                        // success. The return prevents the failure path from resuming a second
                        // time.
                        if (error.errorCode() == "CONTROL_AUTH_HAS_NO_CONTROL_AUTH") {
                            logger.w("Virtual sticks already disabled")
                            continuation.resume(true)
                            return
                        }
                        // The exception carries the SDK error code and the error's full text.
                        continuation.resumeWithException(DriverError(error.errorCode(), error.toString()))
                        logEvent("Virtual sticks", "Disable" to "Failure")
                    }
                })
            }
        }
    }
}
