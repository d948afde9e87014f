/*
 * Holds one optional distance per direction, where null means no reading, and lets callers read
 * them by Direction either singly through get or all at once through toMap.
 */
package com.torbenor.core.distance_filter

data class Distances(
    val front: Double?,
    val left: Double?,
    val right: Double?,
    val back: Double?,
    val up: Double?,
    val down: Double?
) {
    companion object {
        /**
         * Every direction is null, for when no reading can be formed at all.
         */
        val none = Distances(null, null, null, null, null, null)
    }

    operator fun get(direction: Direction): Double? =
        when (direction) {
            Direction.FRONT -> front
            Direction.RIGHT -> right
            Direction.BACK -> back
            Direction.LEFT -> left
            Direction.UP -> up
            Direction.DOWN -> down
        }

    /**
     * Iteration runs front, right, back, left, up, down, since mapOf keeps insertion order.
     */
    fun toMap(): Map<Direction, Double?> =
        mapOf(
            Direction.FRONT to front,
            Direction.RIGHT to right,
            Direction.BACK to back,
            Direction.LEFT to left,
            Direction.UP to up,
            Direction.DOWN to down
        )
}
