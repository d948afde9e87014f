/*
 * Stores a quaternion as a four-by-one matrix, with the vector part in rows 0 to 2 and the scalar
 * in row 3. On top of the inherited matrix arithmetic it adds the Hamilton product, the conjugate,
 * the inverse, normalization, the angle between two quaternions and spherical interpolation.
 * applyToX and applyToY rotate the unit axes without building a full product.
 */
package com.torbenor.libphysics

import org.jetbrains.kotlinx.multik.api.mk
import org.jetbrains.kotlinx.multik.api.ndarray
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.pow
import kotlin.math.sin

/**
 * Implements the quaternion
 */
class Quaternion : Matrix<Four, One> {
    val qx get() = get(0)
    val qy get() = get(1)
    val qz get() = get(2)
    val qw get() = get(3)

    /**
     * Built from the components once, at construction.
     */
    val vectorPart: Matrix<Three, One> = Vector3D(qx, qy, qz)

    constructor(v: Matrix<Four, One>): super(v)
    constructor(qx: Number, qy: Number, qz: Number, qw: Number):
            super(
                mk.ndarray(
                    mk[mk[qx.toDouble()],
                            mk[qy.toDouble()],
                            mk[qz.toDouble()],
                            mk[qw.toDouble()]]
                )
            )
    constructor(vectorPart: Matrix<Three, One>, scalarPart: Double):
            this(vectorPart.getX(), vectorPart.getY(), vectorPart.getZ(), scalarPart)

    /**
     * Hamilton product with the scalar stored last; it is not commutative, so operand order
     * matters.
     */
    operator fun times(rhs: Quaternion) = Quaternion(
        qw * rhs.qx + qx * rhs.qw + qy * rhs.qz - qz * rhs.qy,
        qw * rhs.qy - qx * rhs.qz + qy * rhs.qw + qz * rhs.qx,
        qw * rhs.qz + qx * rhs.qy - qy * rhs.qx + qz * rhs.qw,
        qw * rhs.qw - qx * rhs.qx - qy * rhs.qy - qz * rhs.qz
    )

    fun conjugate() = Quaternion(-vectorPart, qw)

    /**
     * Divides by the squared norm, so q * inv() gives the identity even when q is not of unit
     * length.
     */
    fun inv() = Quaternion(conjugate() / norm(this).pow(2))

    fun normalized() = Quaternion(normalized(this))

    /**
     * Finds the angle between two quaternions,
     * expressed as an angle in the range [0, pi].
     */
    fun angleWith(other: Quaternion): Double {
        return 2 * acos(abs(dot(this, other)))
    }

    /**
     * Gives the rotated unit Y axis, which equals the second column of asRotationMatrix when the
     * quaternion has unit length.
     */
    fun applyToY(): VectorInECEF {
        return VectorInECEF(
            2 * (qx * qy - qw * qz),
            qw.pow(2) - qx.pow(2) + qy.pow(2) - qz.pow(2),
            2 * (qy * qz + qw * qx)
        )
    }

    fun applyToX(): VectorInECEF {
        return VectorInECEF(
            qw.pow(2) + qx.pow(2) - qy.pow(2) - qz.pow(2),
            2 * (qx * qy + qw * qz),
            2 * (qx * qz - qw * qy)
        )
    }

    companion object {
        fun slerp(q1: Quaternion, q2: Quaternion, weight: Double): Quaternion {
            val t = weight.clip(0.0, 1.0)
            val angle = acos(
                dot(
                    q1.normalized(),
                    q2.normalized()
                ).clip(-1.0, 1.0)
            )
            // Both weights below divide by sin(angle), which is zero at 0 and pi, so q1 is
            // returned instead.
            if (angle == 0.0 || angle == PI) return q1
            return Quaternion(
                (q1.times(sin((1.0 - t) * angle)) / sin(angle)) +
                        (q2 * sin(t * angle) / sin(angle))
            )
        }

        var identity = Quaternion(0.0, 0.0, 0.0, 1.0)
    }
}
