/*
 * Turns the flight controller's connection key into a state flow holding a Drone while connected
 * and null otherwise. Each change is sent as a telemetry event and logged, then mapped in
 * masterScope: a true value waits for authentication before a Drone is built with the scope that
 * the mapper supplies. Driver errors in that step restart the flow, up to 20 times.
 */
package com.torbenor.djidrivers

import com.torbenor.droneinterface.Observable
import com.torbenor.droneinterface.iDrone
import com.torbenor.libutils.e
import com.torbenor.libutils.logger
import com.torbenor.libutils.i
import com.torbenor.libutils.mapWithCoroutineScope
import com.torbenor.libutils.telemetry.telemetryEvent
import dji.sdk.keyvalue.key.DJIKey
import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.key.KeyTools
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.flow.stateIn

class DroneObservable(private val masterScope : CoroutineScope) : Observable<iDrone> {
    private val connectionKey: DJIKey<Boolean> = KeyTools.createKey(FlightControllerKey.KeyConnection)
    private val connection: Flow<Boolean> = keyFlow<Boolean>(this, connectionKey)

    override val flow: StateFlow<Drone?> =
        connection.onEach { connected ->
            telemetryEvent(this, "Drone connection changed",
                "connected" to connected.toString()
                )
        }.onEach { connected ->
            i(logger, if (connected) "Drone connected" else "Drone disconnected")
        }.mapWithCoroutineScope(masterScope) { scope, connected ->
            if (connected) {
                DJIDroneManager.waitForAuthentication()
                i(logger, "Creating Drone")
                Drone.new(scope)
            } else {
                null
            }
        }.retry(20,
            predicate = {
            // Only driver errors are retried, after a short pause
            if (it is DJIDriverError) {
                delay(1000L)
                e(logger, "Couldn't instanciate drone, retrying. $it")
                true
            } else {
                false
            }
        }).stateIn(masterScope, SharingStarted.Eagerly, null)

    override suspend fun get(): Drone? = flow.value
}
