/*
 * Declares two drone manager contracts: one exposes the connected model; the other exposes
 * observable drone and remote plus setup and connection calls.
 */
package com.torbenor.droneinterface

import androidx.annotation.Keep

interface IDroneManager : IRemote<DroneCapabilities>

/**
 * The model of the connected drone.
 */
typealias DroneCapabilities = DroneModel

@Keep
interface iDroneManager {
    val drone: Observable<iDrone>
    val remote: Observable<iRemote>
    val environment: iEnvironment
    fun setup(context: Any)
    fun connect()
    fun disconnect()
}
