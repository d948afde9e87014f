/*
 * Scalar helpers for clamping, angle differences, extrema and degree-radian conversion, each with
 * a Double extension form that calls the plain function.
 */
package com.torbenor.libphysics

import java.util.NoSuchElementException
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Raises d to min, then lowers it to max; for example, clip(5.0, 0.0, 3.0) gives 3.0.
 */
fun clip(d: Double, min: Double, max: Double) = java.lang.Double.min(max, java.lang.Double.max(min, d))

@JvmName("clipOf") fun Double.clip(min: Double, max: Double) = clip(this, min, max)

fun smallestAngle(a: Double, b: Double) : Double {
    val d = b - a;
    // atan2 of the sine and cosine wraps the difference into [-π, π]; for example, a = 350° and b
    // = 10° in radians give 20°, not -340°.
    return atan2( sin(d), cos(d) )
}

@JvmName("smallestAngleOf") fun Double.smallestAngle(b: Double) = smallestAngle(this, b)

fun min(vararg values: Double): Double {
    return values.min()
}

fun max(vararg values: Double): Double {
    return values.max()
}

fun closestToZero(vararg values: Double): Double {
    // An empty argument list throws instead of returning a value.
    if (values.isEmpty()) throw NoSuchElementException()
    var closest: Double = values[0]
    var mi = abs(closest)
    for (i in 1..values.lastIndex) {
        val v = abs(values[i])
        // Only a strictly smaller magnitude replaces the current pick, so among ties the first
        // wins; for example, (-2, 2, 3) gives -2.
        if (mi.compareTo(v) > 0) {
            closest = values[i]
            mi = v
        }
    }
    return closest
}

@JvmName("deg2radOf") fun Double.deg2rad() = deg2rad(this)

@JvmName("rad2degOf") fun Double.rad2deg() = rad2deg(this)

fun deg2rad(degrees: Double): Double {
    return degrees * PI / 180; }

fun rad2deg(radians: Double): Double {
    return (radians * 180) / PI; }
