/*
 * Describes a remote controller: buttons with an observable click state, two observed joysticks,
 * and observed battery level and signal quality.
 */
package com.torbenor.droneinterface

import androidx.annotation.Keep

/**
 * Generic holder of a nullable model.
 */
interface IRemote<T> {
    /** current model of the drone, if connected */
    val model: T?
}

@Keep
interface iRemote {
    val c1: Button
    val c2: Button
    val shutter: Button
    val pauseButton: Button
    val joystickLeft: Observable<Joystick>
    val joystickRight: Observable<Joystick>

    val batteryLevel: Observable<Double>
    val signalQuality: Observable<Double>

    /**
     * The class is open, so it can be subclassed; its click state is only reachable through an
     * Observable.
     */
    open class Button(
        val isClicked: Observable<Boolean>
    )
}
