/*
 * Builds a live camera attitude stream from the gimbal's yaw relative to the aircraft, the gimbal
 * attitude, the aircraft attitude and an aircraft location. The location comes from RTK while RTK
 * reports healthy and from the flight controller's GPS key otherwise. Whenever an input emits, the
 * latest four values become an Attitude, which is logged to telemetry when non-null. The result is
 * held in a StateFlow started eagerly in the caller's scope. That StateFlow is seeded with a
 * one-shot read of the same keys, so get has a value before the first combined emission.
 */
package com.torbenor.djidrivers

import com.torbenor.droneinterface.Observable
import com.torbenor.libphysics.Attitude
import com.torbenor.libphysics.GeodesicCoordinates
import com.torbenor.libphysics.Position
import com.torbenor.libutils.e
import com.torbenor.libutils.getLogger
import com.torbenor.libutils.i
import com.torbenor.libutils.telemetry.logEvent
import com.torbenor.libutils.telemetry.telemetry
import dji.sdk.keyvalue.key.DJIKey
import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.key.GimbalKey
import dji.sdk.keyvalue.key.KeyTools
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.sdk.keyvalue.value.common.LocationCoordinate3D
import dji.v5.manager.KeyManager
import dji.v5.manager.aircraft.rtk.RTKCenter
import dji.v5.manager.aircraft.rtk.RTKLocationInfoListener
import dji.v5.manager.aircraft.rtk.RTKSystemStateListener
import dji.v5.manager.interfaces.IRTKCenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn

/**
 * The constructor is private, so instances come only from new, which wires the StateFlow.
 */
class AttitudeObservable private constructor(flow: StateFlow<Attitude?>) : Observable<Attitude> {
    companion object {
        @OptIn(ExperimentalCoroutinesApi::class)
        suspend fun new(
            cameraPort: ComponentIndexType,
            scope: CoroutineScope,
        ): AttitudeObservable {
            val relativeYawFlow = keyFlow(relativeYawKey(cameraPort))

            val gimbalAttitudeFlow = keyFlow(gimbalKey(cameraPort))

            val aircraftAttitudeFlow = keyFlow(aircraftKey)

            // RTK location while RTK is healthy, GPS location otherwise
            val locationFlow: Flow<LocationCoordinate3D?> =
                rtkHealthyFlow().flatMapLatest { connected ->
                    logEvent(
                        this@Companion,
                        "RTK connexion changed",
                        "connected" to connected.toString(),
                    )
                    // flatMapLatest cancels the previous inner flow on each health change, which
                    // unregisters the RTK listener when switching to GPS and the reverse.
                    if (connected) rtkLocation3DFlow() else nullableKeyFlow(coordinatesGPSKey)
                }

            // combine emits nothing until all four flows have produced at least one value, then
            // re-emits on any change using the latest value of each.
            val attitudeFlow =
                combine(
                    relativeYawFlow,
                    gimbalAttitudeFlow,
                    aircraftAttitudeFlow,
                    locationFlow,
                ) { relativeYaw, gimbalAttitude, aircraftAttitude, coordinates ->
                    val attitude =
                        convertToAttitude(
                            coordinates,
                            relativeYaw,
                            aircraftAttitude.yaw,
                            gimbalAttitude.pitch,
                        )
                    // A null attitude, meaning no location yet, skips telemetry but is still
                    // emitted downstream.
                    if (attitude != null) telemetry(
                        AttitudeObservable::class.java.name, "Attitude",
                        "altitude" to attitude.altitude,
                        "latitude" to attitude.latitude,
                        "longitude" to attitude.longitude,
                        "pitch" to attitude.pitch,
                        "yaw" to attitude.yaw,
                        "relativeGimbalYaw" to relativeYaw,
                    )
                    attitude
                }

            // The initial value is fetched by a suspending read before construction, so new
            // suspends until that read finishes. Eagerly keeps collecting until the scope is
            // cancelled.
            return AttitudeObservable(attitudeFlow.stateIn(scope, SharingStarted.Eagerly, getGPSAttitude(cameraPort))).also { i(getLogger(this), "Attitude flow ready") }
        }

        /**
         * Key objects are created once in the companion and shared by the combined flow and the
         * initial read.
         */
        private val coordinatesGPSKey: DJIKey<LocationCoordinate3D> = KeyTools.createKey(FlightControllerKey.KeyAircraftLocation3D)
        private val aircraftKey: DJIKey<dji.sdk.keyvalue.value.common.Attitude> = KeyTools.createKey(FlightControllerKey.KeyAircraftAttitude)
        private fun gimbalKey(cameraPort: ComponentIndexType): DJIKey<dji.sdk.keyvalue.value.common.Attitude> = KeyTools.createKey(GimbalKey.KeyGimbalAttitude, cameraPort)
        private fun relativeYawKey(cameraPort: ComponentIndexType): DJIKey<Double> = KeyTools.createKey(GimbalKey.KeyYawRelativeToAircraftHeading, cameraPort)

        private val keyManager = KeyManager.getInstance()

        /**
         * The four keys are read one after another. Only HardwareError is caught and turned into
         * null; any other exception propagates out of new.
         */
        private suspend fun getGPSAttitude(cameraPort: ComponentIndexType): Attitude? {
            try {
                return convertToAttitude(
                    keyManager.getValueAsync(coordinatesGPSKey),
                    keyManager.getValueAsync(relativeYawKey(cameraPort)),
                    keyManager.getValueAsync(aircraftKey).yaw,
                    keyManager.getValueAsync(gimbalKey(cameraPort)).pitch,
                )
            } catch (e: HardwareError) {
                e(getLogger(this), "Couldn't fetch attitude: $e")
                return null
            }
        }

        /**
         * The trySend result is ignored, so a value the channel cannot accept is dropped and the
         * SDK callback is not blocked.
         */
        private fun rtkLocation3DFlow() = callbackFlow {
            val listener =
                RTKLocationInfoListener { info ->
                    trySend(
                        info.real3DLocation,
                    )
                }
            rtkCenter.addRTKLocationInfoListener(listener)
            // awaitClose keeps the flow open and removes the listener once the collector is
            // cancelled.
            awaitClose { rtkCenter.removeRTKLocationInfoListener(listener) }
        }

        private fun convertCoordinates(coordinates: LocationCoordinate3D) = Position(
            GeodesicCoordinates.fromDegrees(
                coordinates.latitude,
                coordinates.longitude,
                coordinates.altitude,
            ),
        )

        internal fun convertToAttitude(
            coordinates: LocationCoordinate3D?,
            relativeYaw: Double,
            aircraftYaw: Double,
            pitch: Double,
        ): Attitude? {
            // Without coordinates there is no attitude at all, even if the angles are known.
            return if (coordinates == null) {
                null
            } else {
                val gpsCoordinates = convertCoordinates(coordinates)

                // Heading is aircraft yaw plus the gimbal's relative yaw, with no wrapping done
                // here. For example, 170 plus 30 passes 200.
                Attitude.fromAngles(gpsCoordinates, aircraftYaw + relativeYaw, pitch)
            }
        }

        private val rtkCenter: IRTKCenter = RTKCenter.getInstance()
        /**
         * distinctUntilChanged stops repeated state callbacks with the same health from restarting
         * the location flow and re-logging the change.
         */
        private fun rtkHealthyFlow(): Flow<Boolean> = callbackFlow {
            val listener =
                RTKSystemStateListener { state -> trySend(state.rtkHealthy) }
            rtkCenter.addRTKSystemStateListener(listener)
            awaitClose { rtkCenter.removeRTKSystemStateListener(listener) }
        }.distinctUntilChanged()
    }

    override val flow = flow
    /**
     * Returns the current StateFlow value without suspending for a new one. It can be null while
     * no location is known.
     */
    override suspend fun get() = flow.value
}
