/*
 * Holds the distance still to travel together with a percentage value.
 */
package com.torbenor.dronoblade_android.live_view_screen

data class DistanceProgress(
    val distanceRemaining: Double,
    val distancePercentage: Double,
)
