/*
 * Geometry helpers that build camera attitudes from Earth-centred (ECEF) vectors. Directions
 * become yaw and pitch by expressing them in the local East-North-Up frame at a chosen point, with
 * yaw measured from north toward east and pitch as elevation above the horizontal.
 * aroundHorizontalStructure builds a vertical axis from a single attitude and hands it to
 * aroundCustomStructure. The other functions stand alone.
 */
package com.torbenor.libtrajectoryparser

import com.torbenor.libphysics.AttitudeWithDistance
import com.torbenor.libphysics.ENUCoordinateSystem
import com.torbenor.libphysics.LinearAlgebra
import com.torbenor.libphysics.Matrix
import com.torbenor.libphysics.One
import com.torbenor.libphysics.Position
import com.torbenor.libphysics.Rotation
import com.torbenor.libphysics.Three
import com.torbenor.libphysics.Vector3D
import com.torbenor.libphysics.VectorInECEF
import com.torbenor.libphysics.VectorInENU
import com.torbenor.libphysics.cross
import com.torbenor.libphysics.deg2rad
import com.torbenor.libphysics.dot
import com.torbenor.libphysics.norm
import com.torbenor.libphysics.normalized
import com.torbenor.libphysics.rad2deg
import com.torbenor.libphysics.times
import com.torbenor.libphysics.x
import com.torbenor.libphysics.y
import com.torbenor.libphysics.z
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object CalculationLibrary {

    fun lookAt(from: VectorInECEF, to: VectorInECEF): AttitudeWithDistance{
        val vectorENU = ENUCoordinateSystem.fromECEF(to - from, from)
        // atan2(east, north) gives a heading clockwise from north, and pitch is the elevation
        // above the local horizontal. For example, an ENU offset of (0, 10, 10) gives yaw 0°,
        // pitch 45° and a distance of about 14.14.
        val yaw = atan2(vectorENU.x, vectorENU.y)
        val pitch = atan2(vectorENU.z, sqrt(vectorENU.x.pow(2) + vectorENU.y.pow(2)))

        return AttitudeWithDistance.fromAngles(Position(from), rad2deg(yaw), rad2deg(pitch), (to - from).norm())
    }

    fun moveAround(attitude: AttitudeWithDistance, relativeVector: Matrix<Three, One>): AttitudeWithDistance{
        // The offset is given in the attitude's local frame and is converted by fromLocal before
        // translating; rotation and obstacle distance stay the same.
        val movedPosition = attitude.position.translate(attitude.fromLocal(relativeVector))

        return AttitudeWithDistance(movedPosition, attitude.rotation, attitude.frontObstacleDistance)
    }

    fun barycenter(first: AttitudeWithDistance, second: AttitudeWithDistance, weight: Double): AttitudeWithDistance{
        // Weight 0 returns first's values and weight 1 returns second's. For obstacle distances 10
        // and 20, weight 0.25 gives 12.5.
        val position = Position((1 - weight) * first.absolutePosition + weight * second.absolutePosition)
        val rotation = Rotation.interpolate(first.rotation, second.rotation, weight)
        val distance = (1 - weight) * first.frontObstacleDistance + weight * second.frontObstacleDistance

        return AttitudeWithDistance(position, rotation, distance)
    }

    fun horizontalBisection(first: AttitudeWithDistance, second: AttitudeWithDistance, distanceAlongBisection: Double, flightDistance: Double): AttitudeWithDistance{
        val firstECEF = first.absolutePosition
        val secondECEF = second.absolutePosition
        // Unit vector perpendicular to both the first-to-second segment and first's up vector, so
        // the offset goes sideways from the segment's midpoint.
        val directionVector = (secondECEF - firstECEF).cross(first.up()).normalized()
        val position = Position((firstECEF + secondECEF) / 2.0 + distanceAlongBisection * directionVector)
        // The returned obstacle distance is the given flightDistance, not a blend of the two
        // inputs.
        val rotation = Rotation.interpolate(first.rotation, second.rotation, 0.5)

        return AttitudeWithDistance(position, rotation, flightDistance)
    }

    fun aroundCustomStructure(base: AttitudeWithDistance, top: AttitudeWithDistance, origin: AttitudeWithDistance, shape: CalculatorItems.StructureShape, positionDeg: Double, startDist: Double, flightDistance: Double, baseStructureSizeFront: Double, topStructureSizeFront: Double, structureSizeFront: Double, structureSizeSide: Double): AttitudeWithDistance{
        val positionRad = deg2rad(positionDeg)

        // Distance from the structure's centre line to the camera, chosen so the camera stays
        // flightDistance away from the structure's surface.
        val distance: Double = when (shape){
            // A circle uses the larger size as its diameter: flight 5 with sizes 4 and 2 gives 7.
            CalculatorItems.StructureShape.CIRCLE -> flightDistance + max(structureSizeFront, structureSizeSide) / 2
            CalculatorItems.StructureShape.SQUARE -> {
                val cosProjectionFactor = abs(cos(positionRad))
                val sinProjectionFactor = abs(sin(positionRad))
                val widthComponent = structureSizeSide * cosProjectionFactor
                val heightComponent = structureSizeFront * sinProjectionFactor
                // For a rectangular section, the face crossed by the ray at positionDeg decides
                // which half-size is added and which factor divides. At 0° the front face gives (5
                // + 4/2)/1 = 7. At 45° with both sizes 4 the components tie, so the else branch
                // gives 7/0.707 ≈ 9.9.
                if (widthComponent < heightComponent) {
                    (flightDistance + structureSizeSide / 2) / sinProjectionFactor
                } else {
                    (flightDistance + structureSizeFront / 2) / cosProjectionFactor
                }
            }
        }
        // Each anchor is pushed along its front by its obstacle distance plus half the structure
        // size, which puts it on the structure's centre line; the base and top centres define the
        // rotation axis.
        val topECEF = top.absolutePosition + (top.frontObstacleDistance + topStructureSizeFront / 2) * top.front()
        val baseECEF = base.absolutePosition + (base.frontObstacleDistance + baseStructureSizeFront / 2) * base.front()
        val structureECEF = origin.absolutePosition + (origin.frontObstacleDistance + structureSizeFront / 2) * origin.front()
        val rotAxis = (topECEF - baseECEF).normalized()
        val rotAngle = LinearAlgebra.orthogonalTo(origin.front().unaryMinus(), rotAxis)
        // Rotation by positionRad about the axis, applied to the zero-angle direction returned by
        // orthogonalTo.
        val rotation = Rotation.fromRotVec(positionRad * rotAxis)
        // Camera position around the structure, before the shift along the rotation axis
        val cameraPosition = structureECEF + rotation.apply(rotAngle) * distance
        // startDist shifts the camera along the axis, that is, up or down the structure.
        val positionECEF = VectorInECEF(cameraPosition + startDist * rotAxis)

        // The view direction uses the position before the startDist shift, so the camera looks
        // straight at the axis rather than toward the centre point; the ENU frame is taken at the
        // origin attitude.
        val cameraLookAtENU = ENUCoordinateSystem.fromECEF(VectorInECEF(structureECEF - cameraPosition), origin.absolutePosition)
        val yaw = atan2(cameraLookAtENU.x, cameraLookAtENU.y)
        val pitch = atan2(cameraLookAtENU.z, sqrt(cameraLookAtENU.x.pow(2) + cameraLookAtENU.y.pow(2)))
        return AttitudeWithDistance.fromAngles(Position(positionECEF), rad2deg(yaw), rad2deg(pitch), flightDistance)
    }

    fun aroundHorizontalStructure(origin: AttitudeWithDistance, shape: CalculatorItems.StructureShape, positionDeg: Double, startDist: Double, flightDistance: Double, structureSizeFront: Double, structureSizeSide: Double): AttitudeWithDistance{
        // Level frame at the origin: the heading comes from origin.yaw and the other two Euler
        // angles are zero.
        val upRotation = ENUCoordinateSystem.ENURotation(origin.absolutePosition).compose(Rotation.fromEulerAngles(origin.yaw, 0.0, 0.0))
        val upECEF = ENUCoordinateSystem.toECEF(VectorInENU.up, origin.absolutePosition)
        // A point one ENU up unit above the origin, so base and top span a vertical axis and the
        // camera circles horizontally.
        val upPosition = origin.position.translate(upECEF)

        val upOrigin = AttitudeWithDistance(upPosition, upRotation, origin.frontObstacleDistance)
        val baseOrigin = AttitudeWithDistance(origin.position, upRotation, origin.frontObstacleDistance)

        // structureSizeFront is used for the base, top and middle sizes alike.
        val rotAroundUpRot = aroundCustomStructure(baseOrigin, upOrigin, baseOrigin, shape,
            positionDeg, startDist, flightDistance, structureSizeFront, structureSizeFront, structureSizeFront, structureSizeSide)
        // Yaw comes from the circling result, but pitch is taken from origin instead of the
        // computed one.
        return AttitudeWithDistance.fromAngles(rotAroundUpRot.position, rotAroundUpRot.yawInDegrees, origin.pitchInDegrees, rotAroundUpRot.frontObstacleDistance)
    }

    //Selects the under blade point associated with the targetBase instead of the one
    //associated with otherBase
    fun underBladeADO(targetBase: AttitudeWithDistance, oppositeBase: AttitudeWithDistance, flightDistance: Double, d: Double, dp: Double): AttitudeWithDistance{
        val targetBasePointedPosition = targetBase.pointedPosition()
        val oppositeBasePointedPosition = oppositeBase.pointedPosition()
        // Unit direction from the target's pointed position toward the opposite one.
        val abNormal = (oppositeBasePointedPosition - targetBasePointedPosition).normalized()
        val abFront = abNormal.cross(targetBase.up()).normalized()
        // Plane normal oriented on the same side as the base front
        val planeNormal = if (abFront.dot(targetBase.front()) < 0.0) abFront.unaryMinus() else abFront

        // Point behind the base, expressed in the (frontVector, planeNormal, up) basis
        val up = targetBase.up()
        val frontVector = planeNormal.cross(up)
        val basis = Matrix<Three, Three>(listOf(
            listOf(frontVector.x, planeNormal.x, up.x),
            listOf(frontVector.y, planeNormal.y, up.y),
            listOf(frontVector.z, planeNormal.z, up.z)
        ))

        // The local components are (a, −dp, −d/2) with a = √(3d²/4 − dp²), so the offset length is
        // always d; d = 10 and dp = 3 give about (8.12, −3, −5). dp must not exceed d·√3/2, or a
        // becomes NaN. The sign of a moves the point toward the opposite base, and the matrix
        // product combines frontVector, planeNormal and up with these weights.
        val distInPlane = basis.dotProduct(Vector3D(
            sqrt(d.pow(2) * 3 / 4 - dp.pow(2)) * if (frontVector.dot(abNormal) > 0.0) 1.0 else -1.0,
            -dp,
            -d * sin(deg2rad(30.0))
        ))
        val positionECEF = VectorInECEF(distInPlane + targetBasePointedPosition)
        val position = Position(positionECEF)
        // The point keeps the target's orientation, and flightDistance becomes its obstacle
        // distance.
        val rotation = targetBase.rotation

        return AttitudeWithDistance(position, rotation, flightDistance)
    }

}
