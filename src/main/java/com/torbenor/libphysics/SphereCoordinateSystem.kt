package com.torbenor.libphysics

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Spherical Earth model, not an ellipsoid. Latitude and longitude are in radians, and altitude is
 * measured above the sphere.
 */
object SphereCoordinateSystem {
    /**
     * WGS84 equatorial radius in metres.
     */
    const val EARTH_RADIUS = 6378137.0
    /**
     * Converts a geodesic coordinate to ECEF cartesian coordinates
     *
     * @param coordinate Geodesic coordinate
     * @return coordinate in ECEF
     */
    fun toECEF(coordinate: GeodesicCoordinates): VectorInECEF {
        val directionVector = Vector3D(
            // x
            cos(coordinate.latitude) *
                    cos(coordinate.longitude),
            // y
            cos(coordinate.latitude) *
                    sin(coordinate.longitude),
            // z
            sin(coordinate.latitude)
        )
        // For example, latitude 0, longitude 0 and altitude 0 map to (6378137, 0, 0).
        return VectorInECEF(
            directionVector * (coordinate.altitude + EARTH_RADIUS)
        )
    }

    /**
     * Converts a vector in ECEF coordinates to
     * the geodesic coordinate system
     */
    fun fromECEF(position: VectorInECEF): GeodesicCoordinates {
        // Distance from the center of the
        // Earth coordinate system
        val altitude = norm(position) - EARTH_RADIUS
        // Direction to the point on the Earth's surface
        val direction: Matrix<Three, One> = position.normalized()

        val longitude = atan2( direction.getY() , direction.getX() )
        // atan2 stays accurate near the poles, where asin(z) loses precision.
        val latitude = atan2(
            direction.getZ() ,
            sqrt( direction.getX().pow(2) + direction.getY().pow(2) )
        )

        return GeodesicCoordinates.fromRadians(
            latitude,
            longitude,
            altitude
        )
    }
}
