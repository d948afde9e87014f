/*
 * Obstacle sensor readings, where a null entry means that sensor has no reading.
 */
package com.torbenor.droneinterface

import kotlin.math.abs

data class SensorDistances(
    val horizontalDistances: List<Double?>,
    val upward: Double?,
    val downward: Double?,
) {
    /**
     * Smallest magnitude of all readings: -3.0 and 2.5 give 2.5; all null gives null.
     */
    fun min(): Double? {
        return sequenceOf(upward, downward)
            .plus(horizontalDistances)
            .filterNotNull()
            .map(::abs)
            .minOrNull()
    }

    companion object {
        /**
         * No readings: 360 null horizontal slots, so min() returns null.
         */
        val none = SensorDistances(
            List(360) { null },
            upward = null,
            downward = null)
    }
}
