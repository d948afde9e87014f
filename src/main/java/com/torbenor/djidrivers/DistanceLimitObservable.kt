/*
 * Exposes the flight controller's distance limit as an Observable of Int, delegating reads to a
 * key observable built in new with an identity mapper, while set writes a new limit to that same
 * key.
 */
package com.torbenor.djidrivers

import com.torbenor.droneinterface.Observable
import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.key.KeyTools
import dji.v5.manager.KeyManager
import kotlinx.coroutines.CoroutineScope

class DistanceLimitObservable private constructor(private val distanceLimitObservable: Observable<Int>) :
    Observable<Int> by distanceLimitObservable {

    companion object {
        suspend fun new(scope: CoroutineScope) =
            DistanceLimitObservable(keyObservable(KeyTools.createKey(FlightControllerKey.KeyDistanceLimit), scope) { it })
    }

    suspend fun set(limit: Int) {
        KeyManager.getInstance().setValueAsync(
            KeyTools.createKey(FlightControllerKey.KeyDistanceLimit),
            limit
        )
    }

}
