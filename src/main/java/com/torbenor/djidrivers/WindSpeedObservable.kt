/*
 * Exposes the aircraft's wind-speed key as a Double, both as a live StateFlow and as a one-shot
 * read. Both paths divide the raw Int by ten, so a reading of 57 becomes 5.7.
 */
package com.torbenor.djidrivers

import com.torbenor.droneinterface.Observable
import dji.sdk.keyvalue.key.DJIKey
import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.key.KeyTools
import dji.v5.common.callback.CommonCallbacks
import dji.v5.manager.KeyManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class WindSpeedObservable(
    scope: CoroutineScope
) : Observable<Double> {
    /**
     * One key is shared by the listener and by get, so both paths read the same value.
     */
    private val key: DJIKey<Int> = KeyTools.createKey(FlightControllerKey.KeyWindSpeed)

    /**
     * Sharing starts eagerly with null, so collectors see null until the first listener value
     * arrives. Closing the flow cancels the listener.
     */
    override val flow: StateFlow<Double?> = callbackFlow {
        DJIDroneManager.waitForAuthentication()
        val listener = CommonCallbacks.KeyListener<Int> { _, newValue -> trySend(newValue) }
        KeyManager.getInstance().listen(key, this@WindSpeedObservable, listener)
        awaitClose {
            KeyManager.getInstance().cancelListen(listener)
        }
    }.map { it?.let { speed -> speed / 10.0 } }.stateIn(scope, SharingStarted.Eagerly, null)

    override suspend fun get(): Double? {
        val keyManager = KeyManager.getInstance()
        // A null async result stays null instead of being scaled.
        return keyManager.getValueAsync(key)?.let { it / 10.0 }
    }
}
