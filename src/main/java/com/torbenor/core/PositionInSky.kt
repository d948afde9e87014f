/*
 * A direction in the sky, given as a yaw and pitch pair.
 */
package com.torbenor.core

data class PositionInSky(val yaw: Double, val pitch: Double)
