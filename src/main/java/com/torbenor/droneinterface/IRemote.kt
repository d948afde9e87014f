package com.torbenor.droneinterface

/**
 * T has no bounds; any type can describe the connected device.
 */
interface IRemote<T> {
    /** current model of the drone, if connected */
    val model: T?
}
