/*
 * Turns the drone's attitude and the inspection progress into a remaining distance and a
 * percent-complete value. It emits null while either input or the current target is missing. The
 * remaining distance is the drone's distance to the target plus the lengths of every step after
 * the current one.
 */
package com.torbenor.dronoblade_android.live_view_screen

import com.torbenor.libautopilot.InspectionProgress
import com.torbenor.libphysics.Attitude
import com.torbenor.libutils.cache
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlin.ranges.coerceIn

fun distanceProgressFlow(
    droneAttitudeFlow: Flow<Attitude?>,
    progressFlow: StateFlow<InspectionProgress?>,
): Flow<DistanceProgress?> {
    // combine emits only after both flows have produced a value, then again on each new value from
    // either.
    return combine(
        droneAttitudeFlow,
        progressFlow,
    ) { attitude, progress ->
        if (attitude == null || progress == null) return@combine null

        val target =
            progress.target() ?: return@combine null

        // Each entry is one step's start-to-end length, in the same order as the trajectory steps.
        val stepsDistances by cache(progress.trajectory.steps) { steps ->
            println("Computing step distances")
            steps.map {
                it.start
                    .dist(it.end)
            }
        }

        val stepsDistanceSum = stepsDistances.sum()

        // Distance to the current target plus the lengths of all remaining steps
        val distance = attitude.dist(target) +
                stepsDistances.subList(
                    (progress.stepIndex + 1),
                    progress.trajectory.steps.size
                ).sum()
        // Example: steps total 100 and distance 25 gives (1 - 0.25) * 100 = 75; a distance above
        // the total would go negative and is clamped to 0.
        val percent = ((1 - distance / stepsDistanceSum) * 100).coerceIn(0.0, 100.0)

        DistanceProgress(distance, percent)
    }
}
