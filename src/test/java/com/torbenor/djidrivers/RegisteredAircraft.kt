package com.torbenor.djidrivers

import dji.v5.manager.SDKManager
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import org.robolectric.RuntimeEnvironment

/**
 * Tests begin behind the registration: the stand-in refuses registerApp() (there is no app key),
 * so test code alone reports success on the callback that the stand-in's SDKManager keeps.
 */
internal fun registerFromTest() {
    if (SDKManager.getInstance().isRegistered) return
    DJIDroneManager.setup(RuntimeEnvironment.getApplication())
    SDKManager.getInstance().callback.onRegisterSuccess()
}

/** The stand-in's aircraft, as the drone observable builds it once registered. */
internal suspend fun connectedDrone(): Drone {
    registerFromTest()
    return DJIDroneManager.drone.flow.filterNotNull().first() as Drone
}
