package com.torbenor.droneinterface

@Keep
interface iDroneManager {
    /**
     * Like every Observable value, drone and remote may read as null.
     */
    val drone: Observable<iDrone>
    val remote: Observable<iRemote>
    val environment: iEnvironment
    fun setup(context: Any)
    fun connect()
    fun disconnect()
}
