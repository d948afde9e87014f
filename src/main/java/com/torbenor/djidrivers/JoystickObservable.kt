/*
 * Turns two integer stick-axis keys into a Joystick of doubles, both as a live state flow and as a
 * one-off read. Both paths divide the raw values by the same scaling constant.
 */
package com.torbenor.djidrivers

import com.torbenor.droneinterface.Joystick
import com.torbenor.droneinterface.Observable

import dji.sdk.keyvalue.key.DJIKey
import dji.v5.manager.KeyManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class JoystickObservable(private val horizontalKey: DJIKey<Int>, private val verticalKey: DJIKey<Int>, scope: CoroutineScope): Observable<Joystick> {
    private val keyManager: KeyManager = KeyManager.getInstance()
    /**
     * A raw axis value of 330 gives 330 / 660.0 = 0.5, and 660 gives 1.0.
     */
    private val SCALING = 660.0

    /**
     * combine emits only after both keys have produced a value, then again on each change of
     * either key. Until then the state is the centred Joystick(0.0, 0.0).
     */
    override val flow: StateFlow<Joystick> = keyFlow(horizontalKey).combine(keyFlow(verticalKey)) { x, y ->
        Joystick(x / SCALING, y / SCALING)
    }.stateIn(scope, SharingStarted.Eagerly, Joystick(0.0, 0.0))

    override suspend fun get(): Joystick {
        return Joystick(
            getValueAsync(keyManager, horizontalKey).toDouble() / SCALING,
            getValueAsync(keyManager, verticalKey).toDouble() / SCALING,
        )
    }
}
