/*
 * Lists the drone models, including SIMULATOR and UNKNOWN.
 */
package com.torbenor.droneinterface

enum class DroneModel {
    MAVIC_3,
    MATRICE_300,
    MATRICE_4,
    SIMULATOR,
    MATRICE_400,
    UNKNOWN
}
