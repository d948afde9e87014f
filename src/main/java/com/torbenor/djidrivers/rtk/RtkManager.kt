/*
 * Wraps the SDK's RTK center in two state flows: whether the module is enabled and which reference
 * source is used. A third flow holds a manager for the current combination. Instances come only
 * from the suspending new, which reads both starting values from the SDK and then keeps them
 * current through system state listeners. Whenever either value changes, the pair is mapped to a
 * network manager, a station manager or null. The setters only send requests and suspend until the
 * SDK callback answers; the flows change only through the listeners.
 */
package com.torbenor.djidrivers.rtk

import com.torbenor.djidrivers.SuspendCallback
import com.torbenor.djidrivers.SuspendCallbackWithParam
import com.torbenor.droneinterface.InnerManager
import com.torbenor.droneinterface.RtkType
import com.torbenor.droneinterface.iRtkManager
import com.torbenor.libutils.d
import com.torbenor.libutils.i
import com.torbenor.libutils.getLogger
import com.torbenor.libutils.mapWithCoroutineScope
import com.torbenor.libutils.telemetry.logEvent

import dji.sdk.keyvalue.value.rtkbasestation.RTKReferenceStationSource
import dji.v5.manager.aircraft.rtk.RTKCenter
import dji.v5.manager.aircraft.rtk.RTKSystemStateListener
import dji.v5.manager.interfaces.IRTKCenter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * The private constructor forces creation through new, so every instance has flows seeded with
 * values read from the SDK.
 */
class RtkManager private constructor(
    override val isEnabled: StateFlow<Boolean>,
    override val type: StateFlow<RtkType>,
    override val  inner: StateFlow<InnerManager?>
) : iRtkManager {

    companion object {
        private val rtkCenter: IRTKCenter = RTKCenter.getInstance()

        /**
         * Suspends until the callback supplies the source; a null answer throws at the !! before
         * conversion.
         */
        private suspend fun getInitialRtkType(): RtkType =
            suspendCancellableCoroutine<RTKReferenceStationSource?> { continuation ->
                rtkCenter.getRTKReferenceStationSource(SuspendCallbackWithParam(continuation))
            }!!.toDomain()

        /**
         * Like the type read, a null answer from the SDK throws here instead of defaulting to
         * false.
         */
        private suspend fun getInitialRtkEnabledState(): Boolean =
            suspendCancellableCoroutine<Boolean?> { continuation ->
                rtkCenter.getAircraftRTKModuleEnabled(SuspendCallbackWithParam(continuation))
            }!!

        /**
         * The starting values are evaluated as stateIn arguments before sharing begins, so new
         * does not return until both SDK reads have finished. Each flow registers its own listener
         * on the same RTK center and removes it when that flow closes.
         */
        suspend fun new(scope: CoroutineScope): RtkManager {
            val isEnabledFlow: StateFlow<Boolean> =
                callbackFlow<Boolean> {
                    val listener = RTKSystemStateListener {
                        // Only the enabled flag is taken from each state report; the type flow
                        // reads the source from the same reports.
                        trySend(it.isRTKEnabled)
                    }
                    getLogger().d("init RTKEnabledObservable")
                    rtkCenter.addRTKSystemStateListener(listener)
                    awaitClose { rtkCenter.removeRTKSystemStateListener(listener) }
                }.stateIn(scope, SharingStarted.Eagerly, getInitialRtkEnabledState())

            val typeFlow: StateFlow<RtkType> =
                callbackFlow<RtkType> {
                    val listener = RTKSystemStateListener {
                        trySend(it.rtkReferenceStationSource.toDomain())
                    }
                    getLogger().d("init RTKTypeObservable")
                    rtkCenter.addRTKSystemStateListener(listener)
                    awaitClose { rtkCenter.removeRTKSystemStateListener(listener) }
                }.stateIn(scope, SharingStarted.Eagerly, getInitialRtkType())

            // Rebuilds the inner manager whenever the enabled state or the reference source changes
            val rtkInner =
                isEnabledFlow.combine(typeFlow) { isEnabled, inner ->
                    isEnabled to inner
                }.mapWithCoroutineScope(scope) { innerScope, (enabled, type) ->
                    getLogger().i("Rtk Inner Emitted: $type")
                    // For example, enabled true with CUSTOM_NETWORK gives an RtkNetworkManager,
                    // while enabled false gives null whatever the type. The managers are built
                    // with innerScope. The flow also holds null before the first mapping.
                    when {
                        enabled && type == RtkType.CUSTOM_NETWORK ->
                            RtkNetworkManager.new(innerScope)

                        enabled && type == RtkType.MOBILE_STATION ->
                            RtkStationManager.new(innerScope)

                        enabled && type == RtkType.UNKNOWN -> {
                            getLogger().i("RTK type not supported!")
                            null
                        }

                        else -> null
                    }
                }.stateIn(scope, SharingStarted.Eagerly, null)


            return RtkManager(isEnabledFlow, typeFlow, rtkInner)
        }
    }


    /**
     * Suspends until the SDK callback resumes the continuation; isEnabled is not updated here,
     * only by the listener.
     */
    override suspend fun setEnabled(on: Boolean) {
        logEvent("enablingRtk: $on")
        return suspendCancellableCoroutine { continuation ->
            rtkCenter.setAircraftRTKModuleEnabled(
                on,
                SuspendCallback(continuation)

            )
        }
    }

    /**
     * The domain type is converted with toSdk, so UNKNOWN is sent to the SDK as its own UNKNOWN
     * source.
     */
    override suspend fun setType(type: RtkType) {
        logEvent("typeChanged: $type")
        return suspendCancellableCoroutine { continuation ->
            rtkCenter.setRTKReferenceStationSource(
                type.toSdk(),
                SuspendCallback(continuation)
            )
        }
    }
}

/**
 * Both conversions are when expressions over enums, so adding a constant to either enum stops
 * compilation until it is mapped.
 */
internal fun RtkType.toSdk(): RTKReferenceStationSource = when (this) {
    RtkType.CUSTOM_NETWORK -> RTKReferenceStationSource.CUSTOM_NETWORK_SERVICE
    RtkType.MOBILE_STATION -> RTKReferenceStationSource.BASE_STATION
    RtkType.UNKNOWN -> RTKReferenceStationSource.UNKNOWN
}

/**
 * Many SDK sources collapse to UNKNOWN, so a round trip loses information: DPS becomes UNKNOWN and
 * then the SDK's UNKNOWN, not DPS.
 */
internal fun RTKReferenceStationSource.toDomain(): RtkType = when (this) {
    RTKReferenceStationSource.CUSTOM_NETWORK_SERVICE -> RtkType.CUSTOM_NETWORK
    RTKReferenceStationSource.BASE_STATION -> RtkType.MOBILE_STATION
    RTKReferenceStationSource.QX_NETWORK_SERVICE,
    RTKReferenceStationSource.DPS,
    RTKReferenceStationSource.NTRIP_NETWORK_SERVICE,
    RTKReferenceStationSource.DOCK_BASE,
    RTKReferenceStationSource.RELAY,
    RTKReferenceStationSource.RSV_RTK_SERVICE3,
    RTKReferenceStationSource.NONE,
    RTKReferenceStationSource.DRONE_RTK,
    RTKReferenceStationSource.UNKNOWN -> RtkType.UNKNOWN
}
