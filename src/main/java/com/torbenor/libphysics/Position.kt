/*
 * A point held as an ECEF vector, optionally built from geodesic coordinates through the sphere
 * conversion. The ENU axis methods convert each basis direction into ECEF at this point.
 * `translate` returns a new position.
 */
package com.torbenor.libphysics

class Position(override val absolutePosition: VectorInECEF) : Positionable {

    constructor(coordinates: GeodesicCoordinates) : this(SphereCoordinateSystem.toECEF(coordinates))

    public fun north(): VectorInECEF= ENUCoordinateSystem.toECEF(VectorInENU.north, this.absolutePosition)

    public fun east(): VectorInECEF= ENUCoordinateSystem.toECEF(VectorInENU.east, this.absolutePosition)

    public fun up(): VectorInECEF= ENUCoordinateSystem.toECEF(VectorInENU.up, this.absolutePosition)

    public fun translate(offset: VectorInECEF): Position {
            // Builds a new Position and leaves this one unchanged.
            return Position(VectorInECEF(this.absolutePosition + offset))
    }

}// class END
