/*
 * Holds one CachedDistance per direction as an immutable snapshot. The with function yields a copy
 * that changes a single direction, and none is the starting state, where no direction has a
 * reading.
 */
package com.torbenor.core.distance_filter

data class CachedDistances(
    val front: CachedDistance,
    val right: CachedDistance,
    val back: CachedDistance,
    val left: CachedDistance,
    val up: CachedDistance,
    val down: CachedDistance
) {

    /**
     * Returns a new [CachedDistances] with the specific [direction] set as [value], keeping all
     * other directions' values unchanged.
     */
    fun with(direction: Direction, value: CachedDistance): CachedDistances {
        // The when covers every Direction, so adding an enum entry forces a new branch here.
        return when (direction) {
            Direction.FRONT -> copy(front = value)
            Direction.RIGHT -> copy(right = value)
            Direction.BACK -> copy(back = value)
            Direction.LEFT -> copy(left = value)
            Direction.UP -> copy(up = value)
            Direction.DOWN -> copy(down = value)
        }
    }

    companion object {
        val none = CachedDistances(
            CachedDistance.None,
            CachedDistance.None,
            CachedDistance.None,
            CachedDistance.None,
            CachedDistance.None,
            CachedDistance.None
        )
    }


}
