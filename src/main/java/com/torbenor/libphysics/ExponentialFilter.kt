/*
 * Smooths a stream of values with an exponential moving average that keeps the last output as
 * state; a null input clears that state, so the next value passes through unchanged.
 */
package com.torbenor.libphysics

class ExponentialFilter(private val alpha: Double) {

    private var lastFilteredValue: Double? = null

    fun filter(value: Double?): Double? {
        val filteredValue = value?.let { applyExponentialFilter(it, lastFilteredValue) }
        lastFilteredValue = filteredValue
        return filteredValue
    }

    private fun applyExponentialFilter(currentValue: Double, lastFilteredValue: Double?): Double {
        return lastFilteredValue?.let { alpha * currentValue + (1 - alpha) * it } ?: currentValue
    }

}
