/*
 * Treats single-column matrices as vectors, adding indexing, norm, dot and cross products, angles
 * and unit axes on top of Matrix and multik arrays. Vector3D builds a 3×1 column, and x, y and z
 * read its rows 0 to 2 through get(i, 0). The @JvmName functions give plain-function forms of the
 * extensions.
 */
package com.torbenor.libphysics

import kotlin.math.PI
import kotlin.math.atan2
import org.jetbrains.kotlinx.multik.api.linalg.dot
import org.jetbrains.kotlinx.multik.api.linalg.norm
import org.jetbrains.kotlinx.multik.api.mk
import org.jetbrains.kotlinx.multik.api.ndarray
import org.jetbrains.kotlinx.multik.ndarray.data.get

fun <S: SizeableClass> Matrix<S, One>.flatValues(): Iterable<Double> {
    return values.data as Iterable<Double>
}

operator fun <S: SizeableClass> Matrix<S, One>.get(i: Int): Double {
    return get(i, 0)
}

fun <S: SizeableClass> Matrix<S, One>.norm(): Double {
    return mk.linalg.norm(values)
}

@JvmName("normOf") fun <S: SizeableClass> norm(m: Matrix<S, One>) = m.norm()

@JvmName("normalizedOf") fun <S: SizeableClass> normalized(m: Matrix<S, One>) = m.normalized()

@JvmName("dotOf") fun <S: SizeableClass> dot(a: Matrix<S, One>, b: Matrix<S, One>) = a.dot(b)

@JvmName("crossOf") fun cross(a: Matrix<Three, One>, b: Matrix<Three, One>) = a cross b

fun <S: SizeableClass> Matrix<S, One>.normalized(): Matrix<S, One> {
    return this / this.norm()
}

fun <S: SizeableClass> Matrix<S, One>.dot(other: Matrix<S, One>): Double {
    // Transposing gives a 1×S row; multiplying it by the S×1 column yields a 1×1 array whose only
    // entry is the dot product.
    return (values.transpose() dot other.values)[0][0]
}

fun Vector3D(x: Number, y: Number, z: Number): Matrix<Three, One> {
    return Matrix(mk.ndarray(mk[mk[x.toDouble()], mk[y.toDouble()], mk[z.toDouble()]]))
}

val Matrix<Three, One>.x: Double
    get() {
        return this[0]
    }

val Matrix<Three, One>.y: Double
    get() {
        return this[1]
    }

val Matrix<Three, One>.z: Double
    get() {
        return this[2]
    }

@JvmName("getXOf") fun Matrix<Three, One>.getX() = x

@JvmName("getYOf") fun Matrix<Three, One>.getY() = y

@JvmName("getZOf") fun Matrix<Three, One>.getZ() = z

// Skew-symmetric matrix M such that M * v equals this cross v
val Matrix<Three, One>.crossProductMatrix: Matrix<Three, Three>
    get() {
        return Matrix(
            mk.ndarray(
                mk[
                    mk[0.0, -z, y],
                    mk[z, 0.0, -x],
                    mk[-y, x, 0.0],
                ]
            )
        )
    }

infix fun Matrix<Three, One>.cross(other: Matrix<Three, One>): Matrix<Three, One> {
    // Standard component formula, e.g. X cross Y gives (0, 0, 1).
    return Vector3D(
        this[1] * other[2] - this[2] * other[1],
        this[2] * other[0] - this[0] * other[2],
        this[0] * other[1] - this[1] * other[0],
    )
}

infix fun Matrix<Three, One>.angleWith(other: Matrix<Three, One>): Double {
    // A zero-length vector has no direction, so 0 is returned instead of dividing by zero below.
    if (this.norm() == 0.0 || other.norm() == 0.0) {
        return 0.0
    }

    val x = (this.dot(other) / this.norm()) / other.norm()
    val y = ((this cross other).norm() / this.norm()) / other.norm()
    // x is the cosine and y the sine of the angle. Since y comes from a norm and is never
    // negative, the result lies in [0, π].
    return atan2(y, x)
}

infix fun Matrix<Three, One>.angleToPlane(normal: Matrix<Three, One>): Double {
    // A vector lying in the plane gives 0, one along the normal gives π/2, and one opposite the
    // normal gives -π/2.
    return PI / 2 - (this angleWith normal)
}

val Matrix.Companion.X get() = Vector3D(1.0, 0.0, 0.0)

val Matrix.Companion.Y get() = Vector3D(0.0, 1.0, 0.0)

val Matrix.Companion.Z get() = Vector3D(0.0, 0.0, 1.0)
