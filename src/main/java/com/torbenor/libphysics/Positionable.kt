/*
 * Default geometry for anything with an ECEF position: distance, offset vector and geodesic
 * coordinates. Each latitude, longitude or altitude read repeats the full spherical conversion.
 */
package com.torbenor.libphysics

interface Positionable {
    public val absolutePosition: VectorInECEF

    public fun geodesicCoordinates(): GeodesicCoordinates = SphereCoordinateSystem.fromECEF(this.absolutePosition)

    public fun dist(other: Positionable): Double {
        // The offset's order does not matter, because only its norm is returned.
        val delta = this.absolutePosition - other.absolutePosition
        return delta.norm()
    }

    public fun vectTo(other: Positionable): VectorInECEF {
        // Points from this object toward `other`.
        return VectorInECEF(other.absolutePosition - this.absolutePosition)
    }

    public val latitude get() = geodesicCoordinates().latitude
    public val longitude get() = geodesicCoordinates().longitude
    /**
     * `latitude` is in radians, and this getter converts it to degrees.
     */
    public val latitudeInDegrees get() = rad2deg(latitude)
    public val longitudeInDegrees get() = rad2deg(longitude)
    public val altitude get() = geodesicCoordinates().altitude
}
