/*
 * Represents an orientation at a position, with yaw, pitch and roll measured against the local
 * East-North-Up frame at that position. Angles are read from the rotation re-expressed relative to
 * that frame, and fromAngles composes in the opposite direction.
 */
package com.torbenor.libphysics

open class Attitude(
    val position: Position,
    val rotation: Rotation
) : Positionable by position {
    /**
     * Undoing the ENU rotation leaves the rotation relative to the local frame, so yaw and pitch
     * do not depend on where on Earth the position lies.
     */
    private val relativeRotation: Rotation
        get() = enuRotation().inv().compose(rotation)
    /**
     * Computed once per instance, since position and rotation never change after construction.
     */
    private val eulerAngles by lazy { relativeRotation.asEulerAngles() }

    val yaw get() = eulerAngles.yaw
    val pitch get() = eulerAngles.pitch
    val roll get() = eulerAngles.roll

    val yawInDegrees get() = yaw.rad2deg()
    val pitchInDegrees get() = pitch.rad2deg()
    val rollInDegrees get() = roll.rad2deg()

    fun angle(other: Attitude): Double = rotation.angleWith(other.rotation)

    /**
     * The offset is in radians and yaw is in degrees, so the offset is converted before
     * subtracting; yaw 90° with offset π/2 gives yaw 0. Pitch and roll become zero.
     */
    fun rotateYaw(offset: Double): Attitude = fromAngles(
        position, (yawInDegrees - offset.rad2deg()), 0.0
    )

    fun enuRotation(): Rotation = ENUCoordinateSystem.ENURotation(position.absolutePosition)



    /**
     * The body frame has Y forward, X right and Z up, and each axis is rotated into ECEF.
     */
    fun front(): VectorInECEF = fromLocal(Matrix.Y)

    fun right(): VectorInECEF = fromLocal(Matrix.X)

    fun up(): VectorInECEF = fromLocal(Matrix.Z)

    fun fromLocal(localVector: Matrix<Three, One>): VectorInECEF {
        return VectorInECEF(rotation.apply(localVector))
    }

    fun toJson(): Map<String, Any> =
        mapOf("latitude" to latitudeInDegrees,
            "longitude" to longitudeInDegrees,
            "altitude" to altitude,
            "yaw" to yawInDegrees,
            "pitch" to pitchInDegrees)

    companion object {
        // Roll is fixed at zero, and the ENU-relative rotation is composed onto the local ENU
        // frame.
        fun fromAngles(position: Position, yawInDegrees: Double, pitchInDegrees: Double)
            = Attitude(position, (ENUCoordinateSystem.ENURotation(position.absolutePosition).compose(Rotation.fromEulerAngles(
            yawInDegrees.deg2rad(),
            pitchInDegrees.deg2rad(),
            0.0
        ))))
    }
}
