package com.torbenor.core

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One "Attitude" telemetry record. Latitude and longitude are as the drone reports them; time is
 * the epoch milliseconds of insertion.
 */
@Entity
data class DroneAttitude(
    @PrimaryKey(autoGenerate = true) val uid: Long,
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val pitch: Double,
    val yaw: Double,
    val relativeGimbalYaw: Double,
    val time: Long = System.currentTimeMillis()
)
