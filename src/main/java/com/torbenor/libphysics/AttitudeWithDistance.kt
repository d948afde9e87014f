/*
 * Extends an attitude with the distance to the obstacle in front, so that the point being aimed at
 * can be derived.
 */
package com.torbenor.libphysics

class AttitudeWithDistance(
    position: Position,
    rotation: Rotation,
    val frontObstacleDistance: Double
) : Attitude(position, rotation) {

    constructor(attitude: Attitude, distance: Double): this(
        attitude.position,
        attitude.rotation,
        distance
    )

    /**
     * Steps frontObstacleDistance along the front direction from the absolute position; a distance
     * of 5 gives the point 5 units ahead.
     */
    fun pointedPosition() =
        VectorInECEF(position.absolutePosition + frontObstacleDistance * front())


    companion object {
        // Attitude.fromAngles returns a plain Attitude, so its position and rotation are copied
        // with the distance attached.
        fun fromAngles(position: Position, yawInDegrees: Double, pitchInDegrees: Double, distance: Double): AttitudeWithDistance = Attitude.fromAngles(
            position,
            yawInDegrees,
            pitchInDegrees
        ).let { AttitudeWithDistance(it.position, it.rotation, distance) }
    }
}
