/*
 * Pairs any value with a Double distance.
 */
package com.torbenor.core

data class WithDistance<T>(val value: T, val distance: Double)
