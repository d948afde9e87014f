/*
 * Holds a yaw, pitch and roll triple as plain doubles with value equality.
 */
package com.torbenor.libphysics

data class EulerAngles(
    val yaw: Double,
    val pitch: Double,
    val roll: Double
)
