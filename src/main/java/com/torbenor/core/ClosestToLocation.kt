/*
 * Finds the turbine closest to the current GPS position and publishes it as a flow.
 * closestTurbineFlow recomputes each time the location or the turbine list emits. It measures
 * every turbine with distanceToTurbine and keeps only those nearer than CLOSE_DISTANCE_THRESHOLD.
 * It then emits the nearest one, or null.
 */
package com.torbenor.core

import com.torbenor.core.database.TurbineEntity
import com.torbenor.core.repository.GPSCoordinates
import com.torbenor.libphysics.GeodesicCoordinates
import com.torbenor.libphysics.SphereCoordinateSystem
import com.torbenor.libphysics.VectorInECEF
import com.torbenor.libphysics.norm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn

/**
 * The filter uses a strict less-than, so a turbine at exactly 150.0 counts as out of range.
 */
const val CLOSE_DISTANCE_THRESHOLD = 150.0

fun distanceToTurbine(
    currentPos: VectorInECEF,
    turbine: TurbineEntity
): Double? {
    // A turbine with no latitude or longitude gets null here, and closestTurbineFlow's mapNotNull
    // then drops it.
    val latitude = turbine.latitude ?: return null
    val longitude = turbine.longitude ?: return null
    // The turbine point is placed at altitude 0.0. The result is the straight-line length of the
    // ECEF difference vector.
    return norm(
        currentPos - SphereCoordinateSystem.toECEF(
            GeodesicCoordinates.fromDegrees(
                latitude,
                longitude,
                0.0
            )
        )
    )
}

/**
 * Callers pass getTurbine so that any wrapper type T can be ranked, and the wrapper is returned
 * alongside its distance. The result is null when there is no location, the list is empty, or
 * nothing is in range.
 */
fun <T> closestTurbineFlow(
    locationFlow: Flow<GPSCoordinates?>,
    turbinesContainer: Flow<List<T>>,
    getTurbine: (T) -> TurbineEntity
): Flow<WithDistance<T>?> {
    return combine(
        locationFlow,
        turbinesContainer
    ) { currentPos, turbines ->
        if (currentPos == null) return@combine null
        // The position is converted once per emission and then reused for every turbine.
        val posECEF = currentPos.toECEF()
        turbines
            .mapNotNull {
                distanceToTurbine(posECEF, getTurbine(it))
                    ?.let { distance ->
                        WithDistance(it, distance)
                    }
            }
            .filter { (_, distance) -> distance < CLOSE_DISTANCE_THRESHOLD }
            .minByOrNull { (_, distance) ->
                distance
            }
    }.flowOn(Dispatchers.Default)
}
