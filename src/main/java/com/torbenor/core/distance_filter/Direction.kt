/*
 * Lists the six directions for which distances are reported and cached.
 */
package com.torbenor.core.distance_filter

enum class Direction {
    FRONT,
    RIGHT,
    BACK,
    LEFT,
    UP,
    DOWN
}
