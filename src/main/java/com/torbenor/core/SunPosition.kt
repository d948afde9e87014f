/*
 * Maps each attitude emission to the sun's position at that latitude and longitude at the current
 * moment, or to null when there is no attitude.
 */
package com.torbenor.core

import com.torbenor.libphysics.Attitude
import com.torbenor.libphysics.deg2rad

import java.time.ZonedDateTime

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

import net.e175.klaus.solarpositioning.Grena3

fun Flow<Attitude?>.sunPositionFlow(): Flow<PositionInSky?> {
    return map {
        if (it == null) {
            null
        } else {
            val angle = Grena3.calculateSolarPosition(
                ZonedDateTime.now(),
                it.latitudeInDegrees, it.longitudeInDegrees, 70.0
            )
            // Pitch is elevation: a zenith angle of 30 gives 90 − 30 = 60 before deg2rad.
            PositionInSky(deg2rad(angle.azimuth), deg2rad(90.0 - angle.zenithAngle))
        }
    }
}
