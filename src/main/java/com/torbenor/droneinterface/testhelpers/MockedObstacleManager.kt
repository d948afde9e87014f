/*
 * Obstacle manager for tests. It reports whatever distances and avoidance state it was constructed
 * with, which by default are SensorDistances.none and true. setAvoidanceEnabled changes neither.
 */
package com.torbenor.droneinterface.testhelpers

import com.torbenor.droneinterface.Observable
import com.torbenor.droneinterface.SensorDistances
import com.torbenor.droneinterface.iObstacleManager

class MockedObstacleManager(
    override val distances: Observable<SensorDistances?> = ConstObservable(SensorDistances.none),
    override val avoidanceEnabled: Observable<Boolean> = ConstObservable(true)
) : iObstacleManager {

    override suspend fun setAvoidanceEnabled(on: Boolean) {}

}
