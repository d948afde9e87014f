/*
 * Rebuilds an attitude with pitch and roll set to zero, keeping yaw and distance.
 */
@file:JvmName("AttitudeWithDistanceKt")

package com.torbenor.libphysics

fun AttitudeWithDistance.withZeroPitch(): AttitudeWithDistance =
    AttitudeWithDistance.fromAngles(position, yawInDegrees, 0.0, frontObstacleDistance)

/**
 * This is the plain-function form for Java callers, and its JVM name avoids clashing with the
 * extension's identical static signature.
 */
@JvmName("withZeroPitchOf") fun withZeroPitch(attitude: AttitudeWithDistance) = attitude.withZeroPitch()
