/*
 * Toggles obstacle avoidance and publishes sensor distances, which may be null.
 */
package com.torbenor.droneinterface

import androidx.annotation.Keep

@Keep
interface iObstacleManager {
    val avoidanceEnabled: Observable<Boolean>
    suspend fun setAvoidanceEnabled(on: Boolean)

    val distances: Observable<SensorDistances?>
}
