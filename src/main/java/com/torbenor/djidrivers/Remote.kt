/*
 * Builds the remote-controller view that the drone interface uses. new assembles the battery, the
 * four buttons and the signal observables through helper factories, and hands every one of them
 * the caller's scope. Each button is keyed on its press-down key. The two joystick observables are
 * created during construction, each from the horizontal and vertical stick keys of one side.
 */
package com.torbenor.djidrivers

import com.torbenor.droneinterface.Joystick
import com.torbenor.droneinterface.Observable
import com.torbenor.droneinterface.iRemote
import dji.sdk.keyvalue.key.KeyTools
import dji.sdk.keyvalue.key.RemoteControllerKey
import kotlinx.coroutines.CoroutineScope

/**
 * Normally built through new. The scope is kept so the joystick initialisers can use it.
 */
internal class Remote(
    override val batteryLevel: Observable<Double>,
    override val c1: iRemote.Button,
    override val c2: iRemote.Button,
    override val shutter: iRemote.Button,
    override val pauseButton: iRemote.Button,
    override val signalQuality: Observable<Double>,
    val scope: CoroutineScope,
) : iRemote {

    /**
     * Property initialisers run at construction, so both joysticks exist as soon as the Remote
     * does.
     */
    override val joystickLeft: Observable<Joystick> =
        JoystickObservable(
            KeyTools.createKey(RemoteControllerKey.KeyStickLeftHorizontal),
            KeyTools.createKey(RemoteControllerKey.KeyStickLeftVertical),
            scope
        )
    override val joystickRight: Observable<Joystick> =
        JoystickObservable(
            KeyTools.createKey(RemoteControllerKey.KeyStickRightHorizontal),
            KeyTools.createKey(RemoteControllerKey.KeyStickRightVertical),
            scope
        )


    companion object {
        suspend fun new(scope: CoroutineScope): Remote {
            return Remote(
                batteryLevel = remoteBatteryObservable(scope),
                c1 = remoteButton(RemoteControllerKey.KeyCustomButton1Down, scope),
                c2 = remoteButton(RemoteControllerKey.KeyCustomButton2Down, scope),
                shutter = remoteButton(RemoteControllerKey.KeyShutterButtonDown, scope),
                pauseButton = remoteButton(RemoteControllerKey.KeyPauseButtonDown, scope),
                signalQuality = signalQualityObservable(scope),
                scope
            )
        }
    }
}
