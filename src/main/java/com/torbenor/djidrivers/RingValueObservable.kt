/*
 * Exposes the focus ring value of the camera on one component port as a StateFlow that reads null
 * until the first value arrives. Instances come only from the companion's new, because the
 * constructor is private.
 */
package com.torbenor.djidrivers

import com.torbenor.droneinterface.Observable

import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.key.DJIKey
import dji.sdk.keyvalue.key.KeyTools
import dji.sdk.keyvalue.value.common.ComponentIndexType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class RingValueObservable private constructor(override val flow: StateFlow<Int?>): Observable<Int> {

    override suspend fun get(): Int? = flow.value

    companion object {
        private fun focusRingKey(port: ComponentIndexType): DJIKey<Int> {
            return KeyTools.createKey(CameraKey.KeyCameraFocusRingValue, port)
        }
        /**
         * Eager sharing starts collecting in the given scope at once, so the value keeps updating
         * until that scope is cancelled.
         */
        suspend fun new(port: ComponentIndexType, scope: CoroutineScope): RingValueObservable {
            return RingValueObservable(keyFlow(focusRingKey(port))
                .stateIn(scope, SharingStarted.Eagerly, null))
        }
    }
}
