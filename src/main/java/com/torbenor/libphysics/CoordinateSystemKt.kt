/*
 * Adds scalar-on-left multiplication, cross product and normalization for ECEF and ENU vectors,
 * and wraps each result back in its own frame type.
 */
@file:JvmName("CoordinateSystemKt")

package com.torbenor.libphysics

operator fun Number.times(m: VectorInECEF) = m * toDouble()

/**
 * The casts reach the generic matrix operations, and rewrapping keeps the frame type so that ECEF
 * and ENU vectors stay distinct.
 */
fun VectorInECEF.cross(other: VectorInECEF) = VectorInECEF(
    (this as Matrix<Three, One>) cross (other as Matrix<Three, One>)
)

fun VectorInECEF.normalized() = VectorInECEF(
    (this as Matrix<Three, One>).normalized()
)

operator fun Number.times(m: VectorInENU) =
    m.times(this)

fun VectorInENU.cross(other: VectorInENU) = VectorInENU(
    (this as Matrix<Three, One>) cross (other as Matrix<Three, One>)
)

fun VectorInENU.normalized() = VectorInENU(
    (this as Matrix<Three, One>).normalized()
)
