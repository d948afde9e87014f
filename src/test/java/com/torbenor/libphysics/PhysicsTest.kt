/*
 * Checks libphysics helpers on fixed inputs: rotations converted between Euler angles, matrices
 * and rotation vectors, geodesic, ECEF and ENU conversions on a sphere, attitudes built from yaw
 * and pitch, an exponential filter, a bounded buffer and angle helpers. Expected values are worked
 * out by hand at simple places such as latitude 0, longitude 0, where the local axes line up with
 * the ECEF axes.
 */
package com.torbenor.libphysics

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PhysicsTest {
    /**
     * Checks a 3×1 vector against the expected components within the absolute tolerance eps.
     */
    private fun assertVector(x: Double, y: Double, z: Double, v: Matrix<Three, One>, eps: Double = 1e-6) {
        assertEquals(x, v.x, eps)
        assertEquals(y, v.y, eps)
        assertEquals(z, v.z, eps)
    }

    @Test
    fun eulerAnglesRoundTripThroughRotation() {
        // Angles are in radians. Pitch is kept well away from ±π/2, where Euler angles stop being
        // unique and the round trip could not return them.
        val rotation = Rotation.fromEulerAngles(0.3, -0.2, 0.1)
        val angles = rotation.asEulerAngles()
        assertEquals(0.3, angles.yaw, 1e-9)
        assertEquals(-0.2, angles.pitch, 1e-9)
        assertEquals(0.1, angles.roll, 1e-9)
        // The rotation matrix and the rotation vector give the same rotation back.
        for (back in listOf(Rotation.fromRotationMatrix(rotation.asRotationMatrix()), Rotation.fromRotVec(rotation.asRotVec()))) {
            // Only X and Y are checked: a rotation is fixed by where it sends two independent
            // axes, so Z would add nothing.
            for (axis in listOf(Matrix.X, Matrix.Y)) {
                val expected = rotation.apply(axis)
                assertVector(expected.x, expected.y, expected.z, back.apply(axis))
            }
        }
        // A rotation composed with its inverse is the identity, so X comes back unchanged.
        assertVector(1.0, 0.0, 0.0, rotation.compose(rotation.inv()).apply(Matrix.X))
        // Halfway between a rotation and itself is that rotation.
        val halfway = Rotation.interpolate(Rotation.identity, Rotation.identity, 0.5).apply(Matrix.X)
        assertVector(1.0, 0.0, 0.0, halfway)
    }

    @Test
    fun geodesicEcefAndEnuConversions() {
        // On this spherical model, latitude 0, longitude 0 at altitude 0 lies on the +x axis at
        // EARTH_RADIUS.
        val origin = SphereCoordinateSystem.toECEF(GeodesicCoordinates.fromDegrees(0.0, 0.0, 0.0))
        assertVector(SphereCoordinateSystem.EARTH_RADIUS, 0.0, 0.0, origin)

        val place = GeodesicCoordinates.fromDegrees(41.0, 2.0, 120.0)
        val back = SphereCoordinateSystem.fromECEF(SphereCoordinateSystem.toECEF(place))
        // Both rad2deg forms are exercised: the plain function and the extension on Double.
        assertEquals(41.0, rad2deg(back.latitude), 1e-9)
        assertEquals(2.0, back.longitude.rad2deg(), 1e-9)
        // Altitude gets a looser tolerance than the angles: it is metres recovered from
        // coordinates of the order of EARTH_RADIUS, where rounding errors are larger.
        assertEquals(120.0, back.altitude, 1e-6)

        // At latitude 0, longitude 0: east is +y, north is +z, up is +x in ECEF.
        val position = Position(origin)
        assertVector(0.0, 1.0, 0.0, position.east())
        assertVector(0.0, 0.0, 1.0, position.north())
        assertVector(1.0, 0.0, 0.0, position.up())
        // (1, 2, 3) in ECEF has east component 2 (+y), north 3 (+z) and up 1 (+x), so ENU is (2,
        // 3, 1), and toECEF maps it back.
        val enu = ENUCoordinateSystem.fromECEF(VectorInECEF(1.0, 2.0, 3.0), origin)
        assertVector(2.0, 3.0, 1.0, enu)
        assertVector(1.0, 2.0, 3.0, ENUCoordinateSystem.toECEF(enu, origin))
    }

    @Test
    fun attitudeFrontFollowsYawAndPitch() {
        val position = Position(GeodesicCoordinates.fromDegrees(0.0, 0.0, 0.0))
        // Yaw 0 looks north, yaw 90 looks east (ENU yaw, counter-clockwise would give west).
        val north = Attitude.fromAngles(position, 0.0, 0.0)
        // Yaw 0 and pitch 0 face north, which is +z at this place.
        assertVector(0.0, 0.0, 1.0, north.front())
        assertEquals(0.0, north.yawInDegrees, 1e-6)
        // Pitch 90 turns the front straight up, which is +x here.
        val up = Attitude.fromAngles(position, 0.0, 90.0)
        assertVector(1.0, 0.0, 0.0, up.front())
        assertEquals(90.0, up.pitchInDegrees, 1e-5)
        val turned = Attitude.fromAngles(position, 90.0, 0.0)
        assertEquals(90.0, turned.yawInDegrees, 1e-6)
        // The attitudes facing north and east are a quarter turn, PI_2, apart.
        assertEquals(PI_2, north.angle(turned), 1e-6)
    }

    @Test
    fun exponentialFilterAndSizedBuffer() {
        // The first value passes unchanged; then each output moves 0.2 of the way to the new
        // input: 10 + 0.2 × (20 − 10) = 12.
        val filter = ExponentialFilter(0.2)
        assertEquals(10.0, filter.filter(10.0)!!, 1e-12)
        assertEquals(12.0, filter.filter(20.0)!!, 1e-12)
        // A null input gives null, and the next input, 30, comes out unchanged, so null starts the
        // filter over.
        assertNull(filter.filter(null))
        assertEquals(30.0, filter.filter(30.0)!!, 1e-12)

        // With capacity 2 the oldest item is dropped on overflow: after 1, 2, 3 the buffer holds
        // [2, 3].
        val buffer = SizedBuffer<Int>(2)
        listOf(1, 2, 3).forEach(buffer::addData)
        assertEquals(listOf(2, 3), buffer.getList())
        assertEquals(3, buffer.getLast())
    }

    @Test
    fun angleHelpers() {
        // Both forms give the second angle minus the first, wrapped to the shortest turn: 0 − 3π/2
        // wraps to π/2 and 3π/2 − 0 wraps to −π/2.
        assertEquals(Math.PI / 2, smallestAngle(3 * Math.PI / 2, 0.0), 1e-12)
        assertEquals(-Math.PI / 2, 0.0.smallestAngle(3 * Math.PI / 2), 1e-12)
        // clip bounds 5 to the range [0, 1].
        assertEquals(1.0, 5.0.clip(0.0, 1.0), 0.0)
        // −1 and 1 tie in magnitude, and −1 is the one returned.
        assertEquals(-1.0, closestToZero(3.0, -1.0, 1.0), 0.0)
    }

    companion object {
        /**
         * A quarter turn in radians: the angle expected between attitudes facing north and east.
         */
        const val PI_2 = Math.PI / 2
    }
}
