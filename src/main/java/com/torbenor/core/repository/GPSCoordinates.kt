package com.torbenor.core.repository

import com.torbenor.libphysics.GeodesicCoordinates
import com.torbenor.libphysics.SphereCoordinateSystem
import com.torbenor.libphysics.VectorInECEF

/**
 * A ground position in degrees, as the turbines store theirs.
 */
data class GPSCoordinates(val latitude: Double, val longitude: Double) {
    /**
     * The position at altitude 0.
     */
    fun toECEF(): VectorInECEF =
        SphereCoordinateSystem.toECEF(GeodesicCoordinates.fromDegrees(latitude, longitude, 0.0))
}
