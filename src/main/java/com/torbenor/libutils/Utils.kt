/*
 * Small helpers: fixed-digit number text, SHA-256 hex digests, durations as fractional seconds,
 * and an index search that returns null instead of -1.
 */
package com.torbenor.libutils

import java.security.MessageDigest
import java.util.Locale
import kotlin.math.pow
import kotlin.time.Duration

@JvmName("formatOf") fun format(value: Double, digits: Int) = value.format(digits)

/**
 * With digits = 2, -0.004 is above -0.005, so it becomes 0.0 and prints "0.00" rather than
 * "-0.00".
 */
fun Double.format(digits: Int): String {
    // Tiny values at or just below zero are printed as plain zero.
    val v = if (this > -0.5 / 10.0.pow(digits) && this <= 0.0) 0.0 else this
    return java.lang.String.format(Locale.ENGLISH, "%.${digits}f", v)
}

fun sha256(base: String): String {
    val digest = MessageDigest.getInstance("SHA-256")

    // The input is encoded as UTF-8, and each byte becomes two lowercase hex characters, giving a
    // 64-character result.
    return digest
        .digest(base.toByteArray())
        .joinToString("") { b: Byte ->
            b.toHexString()
        }
}

private fun Byte.toHexString(): String {
    // Masking with 0xFF maps negative bytes into 0..255 (-1 gives "ff"), and single digits are
    // padded ("a" becomes "0a").
    val s = Integer.toHexString(this.toInt() and 0xFF)
    return if (s.length == 1) "0$s" else s
}

val Duration.seconds
    get() = this.inWholeMilliseconds / 1000.0

inline fun <T> List<T>.indexOfFirstOrNull(predicate: (T) -> Boolean): Int? {
    return indexOfFirst(predicate).takeIf { it >= 0 }
}
