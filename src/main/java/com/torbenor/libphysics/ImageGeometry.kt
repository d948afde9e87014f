/*
 * Camera footprint formulas for image overlap and motion blur, each using the smaller sensor side
 * and the ratio of distance to focal length.
 */
package com.torbenor.libphysics

import kotlin.math.atan2

typealias Focale = Double
typealias Seconds = Double

object ImageGeometry {

    fun distanceOnTargetForSuperposition(
        distance: Double,
        superpositionPct: Double,
        focaleInMM: Focale,
        sensorSize: Pair<Double, Double>
    ): Double {
        // The ground width seen by the smaller sensor side is scaled by the non-overlapping
        // fraction, so superpositionPct is a fraction; for example, a 24 mm side, distance 100, 50
        // mm focal length and 0.8 overlap give 24*100/50*0.2 = 9.6.
        return minOf(sensorSize.first, sensorSize.second) * distance / focaleInMM * (1 - superpositionPct)
    }

    fun angleForSuperposition(
        superpositionPct: Double,
        focaleInMM: Focale,
        sensorSizeInMM: Pair<Double, Double>
    ): Double {
        return 2 * atan2(minOf(sensorSizeInMM.first, sensorSizeInMM.second) / 2, focaleInMM) * (1 - superpositionPct)
    }

    fun blurSpeed(
        flightDistance: Double,
        focaleInMM: Focale,
        sensorSize: Pair<Double, Double>,
        shutterSpeed: Seconds,
        resolution: Pair<Int, Int>
    ): Double {
        val sensorSizePixel = minOf(sensorSize.first/resolution.first, sensorSize.second/resolution.second)

        return sensorSizePixel * flightDistance / focaleInMM / shutterSpeed
    }
}
