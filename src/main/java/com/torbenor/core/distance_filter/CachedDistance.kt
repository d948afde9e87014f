/*
 * Wraps an optional distance as a fresh reading, an earlier cached reading, or no reading.
 */
package com.torbenor.core.distance_filter

sealed interface CachedDistance {

    data class Value(override val value: Double) : CachedDistance

    data class CachedValue(override val value: Double) : CachedDistance

    object None : CachedDistance {
        override val value: Double? = null
    }

    companion object {
        fun fromDistance(d: Double?): CachedDistance {
            // Null maps to None; any number becomes a fresh Value.
            return d?.let { Value(it) } ?: None
        }
    }

    val value: Double?
}
