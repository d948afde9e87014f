/*
 * Turns a flow of distance readings into a StateFlow of CachedDistances in which a direction that
 * stops reporting keeps its last value, marked as CachedValue. Each non-null reading is stored and
 * restarts that direction's timer. After CACHE_DELAY milliseconds the stored value is dropped and
 * the state shows None. The StateFlow members delegate to the internal MutableStateFlow.
 */
package com.torbenor.core.distance_filter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class CachedDistanceObservable(
    private val distanceFilterObservable: Flow<Distances>,
    parentScope: CoroutineScope
) :
    StateFlow<CachedDistances> {

    /**
     * Shares the parent's context, including its Job, so cancelling the parent also stops
     * collection and pending timeouts.
     */
    private val scope = CoroutineScope(parentScope.coroutineContext)
    private val _flow = MutableStateFlow(CachedDistances.none)
    val flow = _flow.asStateFlow()


    private var previous = createMutableMapOf<Double>()
    private val timeoutJobs = createMutableMapOf<Job?>()


    init {
        scope.launch {
            distanceFilterObservable.collect { distances ->
                _flow.value = updated(distances)
            }
        }
    }


    override val replayCache: List<CachedDistances>
        get() = flow.replayCache

    override val value: CachedDistances
        get() = flow.value

    override suspend fun collect(collector: FlowCollector<CachedDistances>): Nothing {
        flow.collect(collector)
    }

    internal fun updated(distances: Distances): CachedDistances {

        for (item in distances.toMap()) {
            val direction = item.key
            val distance = item.value
            if (distance != null) {
                previous[direction] = distance
                // A fresh reading restarts the timeout, so a value expires 7500 ms after its last
                // update.
                launchTimeout(direction)
            }
        }

        return computeCached(distances)
    }

    private fun launchTimeout(direction: Direction) {
        // Cancelling the old job keeps a stale timer from clearing a newer reading.
        timeoutJobs[direction]?.cancel()
        timeoutJobs[direction] = scope.launch {
            delay(CACHE_DELAY)
            previous[direction] = null
            // Changes only this direction in the current state instead of recomputing all of them,
            // since there is no new input here.
            _flow.value = _flow.value.with(direction, CachedDistance.None)
        }
    }

    private fun computeCached(input: Distances): CachedDistances {
        return CachedDistances(
            front = getCachedDistance(input, Direction.FRONT),
            right = getCachedDistance(input, Direction.RIGHT),
            back = getCachedDistance(input, Direction.BACK),
            left = getCachedDistance(input, Direction.LEFT),
            up = getCachedDistance(input, Direction.UP),
            down = getCachedDistance(input, Direction.DOWN)
        )
    }

    private fun getCachedDistance(input: Distances, direction: Direction): CachedDistance {
        val current = input[direction]
        val prev = previous[direction]

        // Example: with no current reading for LEFT but 2.5 stored, this gives CachedValue(2.5);
        // with neither, it gives None.
        return if (current != null) {
            CachedDistance.Value(current)
        } else if (prev != null) {
            CachedDistance.CachedValue(prev)
        } else {
            CachedDistance.None
        }
    }

    /**
     * Fills every direction with null so that lookups start empty instead of missing.
     */
    private fun <T> createMutableMapOf(): MutableMap<Direction, T?> {
        return mutableMapOf(
            Direction.FRONT to null,
            Direction.RIGHT to null,
            Direction.BACK to null,
            Direction.LEFT to null,
            Direction.UP to null,
            Direction.DOWN to null
        )
    }

    companion object {
        const val CACHE_DELAY = 7500L
    }
}
