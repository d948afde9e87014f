/*
 * Wraps a quaternion as a 3D rotation and converts it to and from rotation vectors, Euler angles
 * and 3x3 matrices. Conversions into a Rotation build four components for the primary constructor.
 * Conversions out of it read qx, qy, qz and qw, and their formulas assume unit length. Composition
 * multiplies quaternions, and interpolation delegates to Quaternion.slerp.
 */
package com.torbenor.libphysics

import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Represents a rotation between geometry in 3D,
 * using the following implementations:
 * - quaternions
 * - Euler angles
 * - rotation vector
 * - rotation matrix
 */
class Rotation(private val quaternion: Quaternion) {

    constructor(qx: Double, qy: Double, qz: Double, qw:  Double): this(Quaternion(qx, qy, qz, qw))

    /**
     * Applies this rotation to a vector.
     */
    fun apply(vector: Matrix<Three, One>): Matrix<Three, One> {
        // Unit X and Y take closed-form shortcuts; other vectors go through q * (v, 0) * q⁻¹, and
        // the scalar part is dropped.
        if (vector == Matrix.Y) {
            return quaternion.applyToY()
        }
        if (vector == Matrix.X) {
            return quaternion.applyToX()
        }
        val product = this.quaternion * Quaternion(vector, 0.0) * this.quaternion.inv()
        return product.vectorPart
    }

    fun inv(): Rotation {
        return Rotation(quaternion.inv())
    }

    fun compose(other: Rotation): Rotation {
        // Because apply puts the right factor next to the vector, the resulting rotation applies
        // other first and then this.
        return Rotation(this.quaternion * other.quaternion)
    }

    /**
     * Finds the angle between two orientations
     */
    fun angleWith(other: Rotation): Double {
        return this.quaternion.angleWith(other.quaternion)
    }

    /**
     * Gets the rotvec representation of this rotation
     */
    fun asRotVec(): Matrix<Three, One> {
        // With unit length, qw = cos(theta/2), so theta lies in [0, 2pi].
        val theta = 2 * acos(quaternion.qw)
        // At qw = -1, theta is 2pi and the denominator below is zero, so that case returns zero
        // like theta = 0.
        return if (theta == 0.0 || quaternion.qw == -1.0) {
            Matrix.zero(Three, One)
        }
        else {
            // sqrt(1 - qw²) is sin(theta/2), so the axis is scaled to length theta; qz = qw =
            // 0.7071 gives (0, 0, 1.5708).
            quaternion.vectorPart *
                    theta /
                    sqrt(1.0 - quaternion.qw.pow(2))
        }
    }

    /**
     * asin with the argument clamped to [-1, 1]
     */
    private fun safeAsin(value: Double): Double {
        // Rounding can push the argument slightly past ±1, where asin returns NaN.
        return asin(value.coerceIn(-1.0, 1.0))
    }

    /**
     * Get this rotation as Euler Angles
     */
    fun asEulerAngles(): EulerAngles {
        val w = quaternion.qw
        // The axes are relabelled first, with -qy as x and qx as y, before the standard formulas
        // are applied.
        val x = -quaternion.qy ; val y = quaternion.qx ; val z = quaternion.qz

        val yaw = -atan2( y * z + w * x, 0.5 - ( x.pow(2) + y.pow(2) ) )
        val pitch = safeAsin( -2 * ( x * z - w * y ) )
        val roll = -atan2( x * y + w * z, 0.5 - ( y.pow(2) + z.pow(2) ) )

        return EulerAngles(roll, pitch, yaw)
    }

    /**
     * Gets this rotation as a rotation matrix
     */
    fun asRotationMatrix(): Matrix<Three, Three> {
        val w = quaternion.qw
        val x = quaternion.qx
        val y = quaternion.qy
        val z = quaternion.qz
        // Each column is the image of one unit axis, so the first two columns match applyToX and
        // applyToY.
        return Matrix(
            listOf<List<Double>>(
                listOf<Double>(
                    1 - 2 * ( y.pow(2) + z.pow(2) ),
                    2 * ( x * y - z * w ),
                    2 * ( x * z + y * w )
                ),
                listOf<Double>(
                    2 * ( x * y + z * w ),
                    1 - 2 * ( x.pow(2) + z.pow(2) ),
                    2 * ( z * y - w * x )
                ),
                listOf<Double>(
                    2 * ( x * z - y * w ),
                    2 * ( z * y + w * x ),
                    1 - 2 * ( x.pow(2) + y.pow(2) )
                )
            )
        )
    }

    /**
     * Gets this rotation as a quaternion
     */
    fun asQuaternion(): Quaternion {
        return quaternion
    }

    companion object {
        /**
         * Gets the identity rotation
         */
        val identity: Rotation = Rotation(Quaternion(0.0, 0.0, 0.0, 1.0))

        /**
         * Interpolates between two rotations
         */
        fun interpolate(q1: Rotation, q2: Rotation, weight: Double): Rotation {
            return Rotation(Quaternion.slerp(q1.quaternion, q2.quaternion, weight))
        }

        /**
         * Gets this rotation from a rotation vector
         */
        fun fromRotVec(rotationVector: Matrix<Three, One>): Rotation {
            val angle: Double = norm(rotationVector)
            // The length is the angle and the direction is the axis; a zero vector has no axis to
            // normalize, so it maps to identity.
            if (angle == 0.0) {
                return identity
            }
            val axis: Matrix<Three, One> = normalized(rotationVector)
            // For (0, 0, pi), sin(pi/2) = 1 and cos(pi/2) = 0, which gives (0, 0, 1, 0).
            return Rotation(
                axis.getX() * sin(angle / 2),
                axis.getY() * sin(angle / 2),
                axis.getZ() * sin(angle / 2),
                cos(angle / 2)
            )
        }

        /**
         * Derive a rotation for a rotation matrix
         */
        fun fromRotationMatrix(m: Matrix<Three, Three>): Rotation {
            // Branches on the largest of the trace and the diagonal entries to keep denom, four
            // times the component it yields, far from zero.
            val trace = m.trace()
            if (trace > 0) {
                // The identity matrix has trace 3, so denom = 4, qw = 1 and the other components
                // are 0.
                val denom = 2 * sqrt(trace + 1)
                return Rotation(
                    qw = denom / 4.0,
                    qx = (m.get(2, 1) - m.get(1, 2)) / denom,
                    qy = (m.get(0, 2) - m.get(2, 0)) / denom,
                    qz = (m.get(1, 0) - m.get(0, 1)) / denom
                )
            } else if (m.get(0, 0) > m.get(1, 1) && m.get(0, 0) > m.get(2, 2)) {
                val denom = 2 * sqrt(1 + m.get(0, 0) - m.get(1, 1) - m.get(2, 2))
                return Rotation(
                    qw = (m.get(2, 1) - m.get(1, 2)) / denom,
                    qx = denom / 4.0,
                    qy = (m.get(0, 1) + m.get(1, 0)) / denom,
                    qz = (m.get(0, 2) + m.get(2, 0)) / denom
                )
            } else if (m.get(1, 1) > m.get(2, 2)) {
                val denom = 2 * sqrt(1 + m.get(1, 1) - m.get(0, 0) - m.get(2, 2))
                return Rotation(
                    qw = (m.get(0, 2) - m.get(2, 0)) / denom,
                    qx = (m.get(0, 1) + m.get(1, 0)) / denom,
                    qy = denom / 4.0,
                    qz = (m.get(1, 2) + m.get(2, 1)) / denom
                )
            } else {
                val denom = 2 * sqrt(1 + m.get(2, 2) - m.get(0, 0) - m.get(1, 1))
                return Rotation(
                    qw = (m.get(1, 0) - m.get(0, 1)) / denom,
                    qx = (m.get(0, 2) + m.get(2, 0)) / denom,
                    qy = (m.get(1, 2) + m.get(2, 1)) / denom,
                    qz = denom / 4.0
                )
            }
        }

        fun fromQuaternion(quaternion: Quaternion): Rotation {
            return Rotation(quaternion)
        }

        /**
         * Combines half-angle terms; all angles zero give cycp = 1 and the other products 0, so
         * the identity.
         */
        fun fromEulerAngles(yaw: Double, pitch: Double, roll: Double): Rotation {
            val cy = cos(yaw / 2.0)
            val sy = sin(yaw / 2.0)

            val cp = cos(pitch / 2.0)
            val sp = sin(pitch / 2.0)

            val cr = cos(roll / 2.0)
            val sr = sin(roll / 2.0)

            val cycp = cy * cp
            val sysp = sy * sp
            val cysp = cy * sp
            val sycp = sy * cp

            return Rotation(
                qx = cysp * cr + sycp * sr,
                qy = cycp * sr - sysp * cr,
                qz = cysp * sr - sycp * cr,
                qw = cycp * cr + sysp * sr
                )
        }

        fun fromEulerAngles(eulerAngles: EulerAngles): Rotation {
            return fromEulerAngles(eulerAngles.yaw, eulerAngles.pitch, eulerAngles.roll)
        }

        /**
         * Derives a rotation from a plane in 3D
         * given by three points on the plane
         */
        fun orthogonalToPlane(
            pt1: Matrix<Three, One>,
            pt2: Matrix<Three, One>,
            pt3: Matrix<Three, One>
        ): Rotation {
            // X points from pt1 to pt2, Y along the plane normal, and Z completes the frame; pt3
            // must not be collinear with them.
            val vectorX = normalized(pt2 - pt1)

            val vectorY = normalized(cross(vectorX, normalized(pt3 - pt1)))
            val vectorZ = normalized( cross( vectorX, vectorY ) )

            // The axes are written as rows and then transposed into columns.
            return fromRotationMatrix(Matrix<Three, Three>(
                listOf(
                    vectorX.flatValues(), vectorY.flatValues(), vectorZ.flatValues()
                )
            ).T)
        }
    }
}
