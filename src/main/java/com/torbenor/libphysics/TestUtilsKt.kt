/*
 * Helpers for tests that compare two matrices entry by entry, either exactly or within a tolerance
 * through JUnit.
 */
package com.torbenor.libphysics

import org.junit.Assert

val DEFAULT_DELTA = 1e-9

inline fun <reified N, reified P> matrixEqual(m1:Matrix<N,P>, m2:Matrix<N,P>) : Boolean where N: SizeableClass, P:SizeableClass {

    // Only the keys of m1 are visited, so each entry of m1 is checked against the same position in
    // m2.
    for ((i,j) in m1.keyIterator()) {
        if (! (m1[i,j] == m2[i,j])) {
            return false
        }
    }
    return true
}

inline fun <reified N, reified P> assertApproxEqual(m1: Matrix<N, P>, m2: Matrix<N, P>, delta: Double = DEFAULT_DELTA) where N: SizeableClass, P:SizeableClass{

    for ((i,j) in m1.keyIterator()) {
        // JUnit fails at the first entry whose difference exceeds delta; with the default 1e-9,
        // 1.0 against 1.0000000005 passes.
        Assert.assertEquals( m1[i,j], m2[i,j], delta)
    }
}
