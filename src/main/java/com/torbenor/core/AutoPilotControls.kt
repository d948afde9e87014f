/*
 * Room entity holding one timestamped set of velocity and yaw and pitch rate commands.
 */
package com.torbenor.core

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class AutoPilotControls(
    @PrimaryKey(autoGenerate = true) val uid: Long,
    val vEast: Double,
    val vNorth: Double,
    val vUp: Double,
    val yawSpeed: Double,
    val pitchSpeed: Double,
    val time: Long = System.currentTimeMillis()
)
