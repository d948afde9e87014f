/*
 * Holds one named keypoint, which Main builds from JSON, and turns its position, yaw, gimbal pitch
 * and front obstacle distance into a camera attitude.
 */
package com.torbenor.libtrajectoryparser

import com.torbenor.libphysics.AttitudeWithDistance
import com.torbenor.libphysics.GeodesicCoordinates
import com.torbenor.libphysics.Position

/** Represents a keypoint
 */
data class Keypoint(val name: String,
                    val latitude: Double,
                    val longitude: Double,
                    val altitude: Double,
                    val gimbalPitch: Double,
                    val yaw: Double,
                    val frontDistanceToObstacle: Double) {
    /**
     * Builds a Position from latitude and longitude in degrees plus altitude, then hands yaw,
     * gimbal pitch and front distance to AttitudeWithDistance.fromAngles.
     */
    fun cameraAttitude(): AttitudeWithDistance {
        val geodetic = GeodesicCoordinates.fromDegrees(latitude, longitude, altitude)
        val position = Position(geodetic)
        return AttitudeWithDistance.fromAngles(position, yaw, gimbalPitch, frontDistanceToObstacle)
    }
}
