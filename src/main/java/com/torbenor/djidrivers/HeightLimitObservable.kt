/*
 * Wraps the flight controller's height-limit key. Reads and the flow come from an inner key
 * observable built by the suspending factory. Writes go straight to the key manager.
 */
package com.torbenor.djidrivers

import com.torbenor.droneinterface.Observable

import dji.sdk.keyvalue.key.DJIKey
import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.key.KeyTools
import dji.v5.manager.KeyManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

class HeightLimitObservable private constructor(private val heightLimitObservable: Observable<Int>): Observable<Int> {
    companion object {
        suspend fun new(scope: CoroutineScope): HeightLimitObservable {
            val heightLimitKey: DJIKey<Int> = KeyTools.createKey(FlightControllerKey.KeyHeightLimit)
            val heightLimitObservable = keyObservable(heightLimitKey, 1000, scope)
            return HeightLimitObservable(heightLimitObservable)
        }
    }

    /**
     * Builds a fresh key on each call and writes through the key manager. Nothing here updates
     * flow; it changes only through the inner observable.
     */
    suspend fun set(limit: Int) {
        val heightLimitKey: DJIKey<Int> = KeyTools.createKey(FlightControllerKey.KeyHeightLimit)
        setValueAsync(KeyManager.getInstance(), heightLimitKey, limit)
    }

    override suspend fun get(): Int? =
        heightLimitObservable.get()

    override val flow: StateFlow<Int?>
        get() = heightLimitObservable.flow
}
