/*
 * Holds a geodetic position whose latitude and longitude are stored in radians; the private
 * constructor forces creation through factories that either pass degrees through deg2rad or take
 * radians as given, and altitude is never converted.
 */
package com.torbenor.libphysics

typealias Latitude = Double
typealias Longitude = Double
typealias Altitude = Double

class GeodesicCoordinates private constructor(val latitude: Latitude, val longitude: Longitude, val altitude: Altitude) {
    companion object {
        fun fromDegrees(latitude: Double, longitude: Double, altitude: Altitude) =
            GeodesicCoordinates(deg2rad(latitude), deg2rad(longitude), altitude)

        fun fromRadians(latitude: Latitude, longitude: Longitude, altitude: Altitude) =
            GeodesicCoordinates(latitude, longitude, altitude)
    }
}
