/*
 * Remote controller for tests. The battery level and both joysticks are MutableObservable, and the
 * buttons are MutableButton, each starting at 50.0 or a centred stick. Their declared types are
 * read-only interfaces, so changing them needs the concrete type. Signal quality stays fixed at
 * 5.0.
 */
package com.torbenor.droneinterface.testhelpers

import com.torbenor.droneinterface.Joystick
import com.torbenor.droneinterface.Observable
import com.torbenor.droneinterface.iRemote

class MockedRemote : iRemote{
    override val batteryLevel: Observable<Double> = MutableObservable(50.0)

    override val c1: iRemote.Button = MutableButton()
    override val c2: iRemote.Button = MutableButton()
    override val shutter: iRemote.Button = MutableButton()
    override val pauseButton: iRemote.Button = MutableButton()
    override val joystickLeft: Observable<Joystick> = MutableObservable(Joystick(0.0, 0.0))
    override val joystickRight: Observable<Joystick> = MutableObservable(Joystick(0.0, 0.0))
    override val signalQuality: Observable<Double> = ConstObservable(5.0)
}
