/*
 * Exposes the DJI-based drone manager as an iDroneManager through three accessors.
 */
package com.torbenor.dronoblade_android

import com.torbenor.djidrivers.DJIDroneManager
import com.torbenor.droneinterface.iDroneManager

val DroneManager: iDroneManager = DJIDroneManager

/**
 * JvmName keeps this getter from clashing with getDroneManager on the JVM.
 */
val droneManager: iDroneManager @JvmName("droneManagerValue") get() = DroneManager

@JvmName("droneManagerOf") fun getDroneManager(): iDroneManager = DroneManager
