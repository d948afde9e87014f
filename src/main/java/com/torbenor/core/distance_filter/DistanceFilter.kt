package com.torbenor.core.distance_filter

import com.torbenor.droneinterface.SensorDistances
import com.torbenor.libphysics.ExponentialFilter
import com.torbenor.libphysics.SizedBuffer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

/** This filter detects the distances from the drone and its surroundings. */
class DistanceFilter(distancesObservable: Flow<SensorDistances>) : Flow<Distances> {
    /**
     * Medians run over at most the last 5 samples; with 5 samples the third smallest is chosen.
     */
    private val BUFFER_SIZE = 5
    private val buffer = SizedBuffer<SensorDistances>(BUFFER_SIZE)

    private val exponentialFilterUp = ExponentialFilter(alpha)
    private val exponentialFilterDown = ExponentialFilter(alpha)
    private val exponentialFilterFront = ExponentialFilter(alpha)
    private val exponentialFilterRight = ExponentialFilter(alpha)
    private val exponentialFilterBack = ExponentialFilter(alpha)
    private val exponentialFilterLeft = ExponentialFilter(alpha)

    /**
     * Every collection runs through the same buffer and filters, so two collectors would both feed
     * samples into shared state.
     */
    val flow = distancesObservable.map { accumulateDistances(it) }

    override suspend fun collect(collector: FlowCollector<Distances>) {
        flow.collect(collector)
    }

    /** Stores the new distances in the buffer and then computes them and returns the result. */
    private fun accumulateDistances(distances: SensorDistances): Distances {
        buffer.addData(distances)
        return computeDistances(buffer)
    }

    /** Computes the new distances. */
    private fun computeDistances(distancesBuffer: SizedBuffer<SensorDistances>): Distances {
        if (distancesBuffer.isEmpty()) {
            return Distances.none
        }

        // Cone positions come from the newest sample's direction count and are applied to every
        // buffered sample.
        val directionsCount = distancesBuffer.getLast().horizontalDistances.size
        // With no horizontal directions, up and down are dropped as well, and no filter is
        // advanced.
        if (directionsCount == 0) {
            return Distances.none
        }

        // Index 0 is taken as front, and the other cones sit at a quarter, half and three quarters
        // of the count. With 360 directions that gives right 76..104, back 166..194 and left
        // 256..284.
        val frontDirectionRange = (-HALF_CONE..HALF_CONE)
        val leftDirectionRange =
            ((directionsCount * 3 / 4) - HALF_CONE)..((directionsCount * 3 / 4) + HALF_CONE)
        val rightDirectionRange =
            ((directionsCount / 4) - HALF_CONE)..((directionsCount / 4) + HALF_CONE)
        val backDirectionRange =
            ((directionsCount / 2) - HALF_CONE)..((directionsCount / 2) + HALF_CONE)

        val upDistance =
            exponentialFilterUp.filter(distancesBuffer.getList().mapNotNull { it.upward }.medianOrNull())
        val downDistance =
            exponentialFilterDown.filter(
                distancesBuffer.getList().mapNotNull { it.downward }.medianOrNull()
            )

        val frontDistance =
            filterBufferInRange(distancesBuffer, frontDirectionRange, exponentialFilterFront)
        val leftDistance =
            filterBufferInRange(distancesBuffer, leftDirectionRange, exponentialFilterLeft)
        val rightDistance =
            filterBufferInRange(distancesBuffer, rightDirectionRange, exponentialFilterRight)
        val backDistance =
            filterBufferInRange(distancesBuffer, backDirectionRange, exponentialFilterBack)

        return Distances(
            frontDistance,
            leftDistance,
            rightDistance,
            backDistance,
            upDistance,
            downDistance
        )
    }

    companion object {
        /**
         * The two smallest readings in a cone are averaged per sample, so one lone low reading
         * counts only half. A cone with a single reading uses it alone.
         */
        private const val numberOfSmallestValues = 2
        /**
         * Each cone spans 2 * 14 + 1 = 29 direction indices.
         */
        private const val HALF_CONE = 14
        private const val alpha = 0.4 // = 40%

        /**
         * Filters the smallest values of the given buffer in the given range with the given filter.
         */
        private fun filterBufferInRange(
            distancesBuffer: SizedBuffer<SensorDistances>,
            range: IntRange,
            exponentialFilter: ExponentialFilter
        ): Double? =
            exponentialFilter.filter(
                distancesBuffer
                    .getList()
                    .map { it.horizontalDistances }
                    .map { it.extractValuesBetween(range) }
                    .map {
                        // take N smallest values (but fall back to 1)
                        it?.takeSmallest(numberOfSmallestValues)
                            ?: it?.takeSmallest(numberOfSmallestValues - 1)
                    }
                    .map { it?.averageOrNull() } // get average of the smallest values
                    .medianOrNull() // find median distance in this range
            )

        /** Takes the given number of smallest values out of this list. */
        private fun List<Double?>.takeSmallest(number: Int): List<Double>? =
            filterNotNull()
                .takeIf { it.size >= number }
                ?.sorted()
                ?.take(number)

        /**
         * Returns the values in the list between the given range. If the range is below or above
         * list indexes, these values are also wrapped.
         */
        private fun <T> List<T>.extractValuesBetween(range: IntRange): List<T>? {
            // Adding list.size before the modulo wraps negative indices to the end of the list.
            // With 360 entries, -14..14 picks 346..359 and then 0..14.
            return this.takeIf { it.isNotEmpty() }
                ?.let { list -> list.slice(range.toList().map { (it + list.size) % list.size }) }
        }

        /** Returns the median of this list, null if the list is empty or its last value is null. */
        private fun <T : Comparable<T>?> List<T?>.medianOrNull(): T? {
            // A null newest entry gives null even when older entries hold values, so a direction
            // the latest sample misses is reported as empty.
            lastOrNull() ?: return null
            val sortedList = filterNotNull().takeIf { it.isNotEmpty() }?.sorted() ?: return null
            // For an even count this takes the upper middle value, for example index 2 of 4
            // values.
            return sortedList[sortedList.size / 2]
        }

        /** Returns the average of this list, null if the list is empty. */
        private fun List<Double?>.averageOrNull(): Double? =
            filterNotNull().takeIf { it.isNotEmpty() }?.average()
    }
}
