/*
 * Pairs an integer angle with a floating-point distance in one immutable value that compares by
 * content.
 */
package com.torbenor.dronoblade_android.live_view_screen.bottom_bar.closest_distance

internal data class ClosestDistance(val angle: Int, val distance: Double)
