package com.torbenor.dronoblade_android

/**
 * The application's build flags, read by reflection in djidrivers (Drone.new). This build flies
 * only the simulated aircraft of the SDK stand-in in stubs/dji, so isSimulator is true.
 */
object BuildConfig {
    const val isSimulator = true
}
