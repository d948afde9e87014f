/*
 * Wraps the DJI RTK center's network RTK service behind the NetworkManager interface by turning
 * SDK listener callbacks into flows and folding them into one connection state. The companion's
 * new() builds four callbackFlows, two from system-state listeners and two from network-service
 * listeners, and passes them to the private constructor. Its init merges them, along with failures
 * from starting the service, into a StateFlow. connect() stops any running service, enables
 * maintain-accuracy mode, stores the caster settings and then starts the service; a start failure
 * is reported only through connectionState.
 */
package com.torbenor.djidrivers.rtk

import com.torbenor.djidrivers.SuspendCallback
import com.torbenor.droneinterface.NetworkManager
import com.torbenor.libutils.e
import com.torbenor.libutils.i
import com.torbenor.libutils.logger
import com.torbenor.libutils.telemetry.logEvent
import com.torbenor.libutils.withInitialNull
import dji.rtk.CoordinateSystem
import dji.sdk.keyvalue.value.rtkbasestation.RTKCustomNetworkSetting
import dji.sdk.keyvalue.value.rtkbasestation.RTKServiceState
import dji.sdk.keyvalue.value.rtkmobilestation.RTKError
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.manager.aircraft.rtk.RTKCenter
import dji.v5.manager.aircraft.rtk.RTKSystemState
import dji.v5.manager.aircraft.rtk.RTKSystemStateListener
import dji.v5.manager.aircraft.rtk.network.INetworkServiceInfoListener
import dji.v5.manager.interfaces.INetworkRTKManager
import dji.v5.manager.interfaces.IRTKCenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The constructor is private, so instances come from new(), which supplies the listener-backed
 * flows.
 */
class RtkNetworkManager private constructor(
    isHealthy: Flow<Boolean>,
    networkStatus: Flow<RTKServiceState>,
    systemError: Flow<RTKError>,
    networkError: Flow<IDJIError>,
    scope: CoroutineScope
) : NetworkManager {
    /**
     * Assigned in init. Because the sources are merged, whichever source emitted last sets the
     * value, so an ERROR can be replaced by the next health or service-state update.
     */
    override val connectionState: StateFlow<NetworkManager.State>

    // Error codes reported when starting the network RTK service fails
    private val errorFlow = MutableSharedFlow<String>(replay = 1, extraBufferCapacity = 0, BufferOverflow.DROP_OLDEST)

    init {
        // The combine branch needs a value from both inputs. The service-state side may be null,
        // which convertToNetworkState accepts. Eager sharing registers every listener at
        // construction and keeps them until the scope is cancelled.
        connectionState = merge(
            combine(
                isHealthy,
                networkStatus.withInitialNull()
            ) { h, s ->
                convertToNetworkState(
                    isHealthy = h,
                    networkStatus = s
                )
            },
            systemError.filter { it != RTKError.NO_ERROR }.map { NetworkManager.State.ERROR(it.name) },
            networkError.map { NetworkManager.State.ERROR(it.description()) },
            errorFlow.map { NetworkManager.State.ERROR(it) }
        ).stateIn(scope, SharingStarted.Eagerly, NetworkManager.State.DISCONNECTED)
    }

    override suspend fun connect(settings: NetworkManager.NetworkRtkSettings) {
        // Any state other than DISCONNECTED, including ERROR or CONNECTING, stops the service
        // before it is restarted with the new settings.
        if(connectionState.value != NetworkManager.State.DISCONNECTED) {
            logEvent("Restarting Rtk connection")
            stop()
        }
        // Suspends until the SDK callback completes, so it runs before the settings are written.
        enableMaintainAccuracyMode(state = true)
        // The settings are written to the shared companion manager before the service starts, so
        // that startNetworkRtkService uses them.
        customManager.customNetworkRTKSettings = RTKCustomNetworkSetting(
            settings.address,
            settings.port,
            settings.username,
            settings.password,
            settings.mount
        )
        // Returns without waiting for the start result; success or failure arrives later through
        // callbacks and connectionState.
        startNetworkRtkService()
    }

    private fun startNetworkRtkService() {
        rtkCenter.customRTKManager.startNetworkRTKService(
            CoordinateSystem.UNKNOWN,
            object : CommonCallbacks.CompletionCallback {
                override fun onSuccess() {
                    logger.i("RTK Settings Successfully Transmitted")
                }

                override fun onFailure(error: IDJIError) {
                    logger.e("RTK failed connection to network: $error")
                    // The code string is pushed into errorFlow, which init maps to an ERROR state.
                    errorFlow.tryEmit(error.errorCode())
                }
            })
    }

    private suspend fun enableMaintainAccuracyMode(state: Boolean) {
        // The continuation is passed to SuspendCallback, so this call suspends until the SDK
        // reports back.
        suspendCancellableCoroutine {
            rtkCenter.setRTKMaintainAccuracyEnabled(state, SuspendCallback(it))
        }
    }

    override suspend fun stop() {
        // Suspends until the stop callback arrives. connect relies on this so that the stop
        // finishes before the restart.
        suspendCancellableCoroutine {
            logger.i("RTK Connection Stopped")
            rtkCenter.customRTKManager.stopNetworkRTKService(SuspendCallback(it))
        }
    }

    companion object {
        /**
         * One RTK center shared by every instance, so all listeners attach to the same SDK object.
         */
        internal val rtkCenter: IRTKCenter = RTKCenter.getInstance()
        private val customManager: INetworkRTKManager = rtkCenter.customRTKManager

        fun new(scope: CoroutineScope): RtkNetworkManager {
            // Each callbackFlow adds its listener only while it is collected and removes it in
            // awaitClose when collection ends.
            val systemError = callbackFlow {
                val rtkListener = object : RTKSystemStateListener {
                    override fun onUpdate(rtkSystemState: RTKSystemState) {
                        // Errors are forwarded without filtering here; NO_ERROR values are dropped
                        // in init.
                        trySend(rtkSystemState.error)
                    }
                }
                rtkCenter.addRTKSystemStateListener(rtkListener)
                awaitClose { rtkCenter.removeRTKSystemStateListener(rtkListener) }
            }
            val networkError = callbackFlow<IDJIError> {
                val listener = object : INetworkServiceInfoListener {
                    override fun onErrorCodeUpdate(error: IDJIError?) {
                        logger.e("Network Failed: ${error?.errorCode()}")
                        // Null error updates are logged but not emitted.
                        error?.let { trySend(it) }
                    }

                    override fun onServiceStateUpdate(state: RTKServiceState) {}

                }
                rtkCenter.customRTKManager.addNetworkRTKServiceInfoListener(listener)
                awaitClose { rtkCenter.customRTKManager.removeNetworkRTKServiceInfoListener(listener) }
            }
            // This flow attaches a second system-state listener, separate from the one in
            // systemError, so each flow registers and removes its own.
            val isHealthy = callbackFlow {
                val rtkListener = object : RTKSystemStateListener {
                    override fun onUpdate(rtkSystemState: RTKSystemState) {
                        rtkSystemState.let {
                            this@Companion.logger.i( "RTK error: ${it.error.name} ${it.error.value()}")
                        }

                        // Feeds the combine in init. A true value yields CONNECTED whatever the
                        // service state is.
                        val healthy = rtkSystemState.rtkHealthy
                        trySend(healthy)
                    }
                }
                rtkCenter.addRTKSystemStateListener(rtkListener)
                awaitClose { rtkCenter.removeRTKSystemStateListener(rtkListener) }
            }

            // Emits only service-state changes; its error callback is left empty because
            // networkError handles errors.
            val networkStatus = callbackFlow {
                val listener = object : INetworkServiceInfoListener {
                    override fun onServiceStateUpdate(state: RTKServiceState) {
                        trySend(state)
                    }

                    override fun onErrorCodeUpdate(error: IDJIError?) {}

                }
                rtkCenter.customRTKManager.addNetworkRTKServiceInfoListener(listener)
                awaitClose { rtkCenter.customRTKManager.removeNetworkRTKServiceInfoListener(listener) }
            }

            return RtkNetworkManager(
                isHealthy = isHealthy,
                networkStatus = networkStatus,
                systemError = systemError,
                networkError = networkError,
                scope = scope
            )
        }

        /**
         * Health is checked first, then the RTCM list, then the when. For example, isHealthy=false
         * with RTCM_AUTH_FAILED gives DISCONNECTED rather than an error, because the list matches
         * first. A null status falls through to else and also gives DISCONNECTED.
         */
        private fun convertToNetworkState(
            isHealthy: Boolean,
            networkStatus: RTKServiceState?
        ): NetworkManager.State {
            logger.i("RTK network status: $isHealthy $networkStatus")
            return if(isHealthy) {
                NetworkManager.State.CONNECTED
            } else if(networkStatus in listOf(
                    RTKServiceState.RTCM_CONNECTED,
                    RTKServiceState.RTCM_NORMAL,
                    RTKServiceState.RTCM_USER_HAS_ACTIVATE,
                    RTKServiceState.RTCM_USER_ACCOUNT_EXPIRES_SOON,
                    RTKServiceState.RTCM_USE_DEFAULT_MOUNT_POINT,
                    RTKServiceState.RTCM_AUTH_FAILED,
                    RTKServiceState.RTCM_USER_NOT_BOUNDED,
                    RTKServiceState.RTCM_USER_NOT_ACTIVATED,
                    RTKServiceState.ACCOUNT_EXPIRED,
                    RTKServiceState.RTCM_ILLEGAL_UTC_TIME,
                    RTKServiceState.RTCM_SET_COORDINATE_FAILURE,
                    RTKServiceState.RTCM_CONNECTING,
                    RTKServiceState.RTCM_ACTIVATED_FAILED)) {
                NetworkManager.State.DISCONNECTED
            } else
                when(networkStatus) {
                    RTKServiceState.DISABLED -> NetworkManager.State.DISCONNECTED
                    RTKServiceState.AIRCRAFT_DISCONNECTED -> NetworkManager.State.DISCONNECTED
                    // CONNECTING, TRANSMITTING, READY and RTK_START_PROCESSING all report
                    // CONNECTING until health turns true.
                    RTKServiceState.CONNECTING -> NetworkManager.State.CONNECTING
                    RTKServiceState.TRANSMITTING -> NetworkManager.State.CONNECTING
                    // Only these five states and SEND_GGA_NO_VALID_BASE produce an ERROR from the
                    // service state, each with a fixed message.
                    RTKServiceState.LOGIN_FAILURE -> NetworkManager.State.ERROR("Login Failure")
                    RTKServiceState.INVALID_REQUEST -> NetworkManager.State.ERROR("Invalid Request")
                    RTKServiceState.ACCOUNT_ERROR -> NetworkManager.State.ERROR("Account Error")
                    RTKServiceState.NETWORK_NOT_REACHABLE -> NetworkManager.State.ERROR("Network Not Reachable")
                    RTKServiceState.SERVER_NOT_REACHABLE -> NetworkManager.State.ERROR("Server Not Reachable")
                    RTKServiceState.SERVICE_SUSPENSION -> NetworkManager.State.DISCONNECTED
                    RTKServiceState.DISCONNECTED -> NetworkManager.State.DISCONNECTED
                    RTKServiceState.READY -> NetworkManager.State.CONNECTING
                    RTKServiceState.SEND_GGA_NO_VALID_BASE -> NetworkManager.State.ERROR("No Valid Base")
                    RTKServiceState.RTK_START_PROCESSING -> NetworkManager.State.CONNECTING
                    RTKServiceState.UNKNOWN -> NetworkManager.State.DISCONNECTED
                    else -> NetworkManager.State.DISCONNECTED
                }
        }
    }

}
