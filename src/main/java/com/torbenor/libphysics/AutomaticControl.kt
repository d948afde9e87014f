/*
 * Computes per-axis speed commands that move several axes so that they finish together, ramping
 * up, cruising and then slowing near each target.
 */
package com.torbenor.libphysics

import kotlin.math.abs
import kotlin.math.sign

object AutomaticControl {

    class AxisParams(val acceleration: Double, val decelerationGain: Double)

    class Axis(val delta: Double, val targetSpeed: Double, val params: AxisParams)

    /**
     * targetSpeed must be nonzero. A delta of 10 at speed 2 gives 5; if that is the maximum, an
     * axis with delta 3 cruises at 3/5 = 0.6.
     */
    private fun getTimeToEnd(dist: Double, targetSpeed: Double): Double =
        abs(dist) / targetSpeed

    /**
     * Offers closestToZero three candidates: a ramp that grows with elapsed time in the direction
     * of delta, the cruise speed that covers delta in the shared time, and a term proportional to
     * the remaining delta for slowing near the end.
     */
    private fun getSpeed(
        timeToTarget: Double,
        delta: Double,
        acceleration: Double,
        timeSinceStarted: Double,
        decelerationGain: Double
    ) = closestToZero(
        acceleration * timeSinceStarted * delta.sign,
        delta / timeToTarget,
        decelerationGain * delta
    )

    // The slowest axis sets the common time to target, so all axes arrive together.
    fun controls(axes: List<Axis>, timeSinceStarted: Double): List<Double> =
        axes.map { getTimeToEnd(it.delta, it.targetSpeed) }.max().let { timeToTarget ->
            axes.map { getSpeed(
                timeToTarget,
                it.delta,
                it.params.acceleration,
                timeSinceStarted,
                it.params.decelerationGain
            ) }
        }

    /**
     * Needs exactly three axes and returns their speeds in the same order.
     */
    fun controls(
        axis1: Axis,
        axis2: Axis,
        axis3: Axis,
        timeSinceStarted: Double
    ): Triple<Double, Double, Double> =
        controls(listOf(axis1, axis2, axis3), timeSinceStarted)
            .let { Triple(it[0], it[1], it[2]) }
}
