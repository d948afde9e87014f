/*
 * Holds a previous and a current value of one type, covariant in T.
 */
package com.torbenor.libutils

data class History<out T>(
    val previous: T,
    val current: T,
)
