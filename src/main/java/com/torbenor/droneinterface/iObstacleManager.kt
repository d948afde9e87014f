package com.torbenor.droneinterface

@Keep
interface iObstacleManager {
    val avoidanceEnabled: Observable<Boolean>
    suspend fun setAvoidanceEnabled(on: Boolean)

    /**
     * Doubly nullable: SensorDistances.none has every sensor empty.
     */
    val distances: Observable<SensorDistances?>
}
