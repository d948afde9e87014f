/*
 * Wraps a two-dimensional multik array of doubles as a matrix whose type parameters tag its row
 * and column dimensions, so that `dotProduct` only accepts a right operand whose row type matches
 * this matrix's column type. Every arithmetic operator builds its result through the array
 * constructor, leaving both operands unchanged. The copy constructor reuses the same backing array
 * reference, so the two matrices share storage.
 */
package com.torbenor.libphysics

import org.jetbrains.kotlinx.multik.api.d2array
import org.jetbrains.kotlinx.multik.api.linalg.dot
import org.jetbrains.kotlinx.multik.api.mk
import org.jetbrains.kotlinx.multik.api.ndarray
import org.jetbrains.kotlinx.multik.ndarray.data.D2
import org.jetbrains.kotlinx.multik.ndarray.data.D2Array
import org.jetbrains.kotlinx.multik.ndarray.data.NDArray
import org.jetbrains.kotlinx.multik.ndarray.data.get
import org.jetbrains.kotlinx.multik.ndarray.operations.*

open class Matrix<N : SizeableClass, P : SizeableClass> {

    // Row-major backing array; its shape, not the type parameters, gives the actual size.
    val values: D2Array<Double>

    @Suppress("RedundantVisibilityModifier", "UNCHECKED_CAST")
    public constructor(n: N, p: P, init: (Int, Int) -> Double = { _, _ -> 0.0 }) {
        // multik passes a flat row-major index, which is split into row and column. With p.size()
        // = 3, index 7 gives row 2, column 1.
        this.values = mk.d2array(n.size(), p.size()) { init(it / p.size(), it % p.size()) }
    }

    public constructor(matrix: Matrix<N, P>) {
        // Assigns the reference, so both matrices see the same array.
        this.values = matrix.values
    }

    public constructor(array: NDArray<Double, D2>) {
        this.values = array
    }

    // The row lists are converted to doubles, and the size comes from the data rather than from N
    // or P.
    constructor(iterator: Iterable<Iterable<Number>>) {
        val doubleRows = iterator.map { it.map { n -> n.toDouble() } }
        this.values = mk.ndarray(doubleRows)
    }

    // Row count, read from the array's first axis on each access.
    public val n: Int get() = this.values.shape[0]
    public val p: Int get() = this.values.shape[1]

    public override fun toString(): String {
        return this.values.toString()
    }

    public override fun equals(other: Any?): Boolean {
        // Compares only array contents, ignoring the type parameters; a non-Matrix argument falls
        // back to reference identity.
        return when (other) {
            is Matrix<*, *> -> this.values == other.values
            else -> super.equals(other)
        }
    }

    public operator fun plus(other: Matrix<N, P>): Matrix<N, P> {
        val resultArray = this.values + other.values
        return Matrix(resultArray)
    }

    public operator fun minus(other: Matrix<N, P>): Matrix<N, P> {
        val resultArray = this.values - other.values
        return Matrix(resultArray)
    }

    public open operator fun unaryMinus(): Matrix<N, P> {
        return Matrix(-this.values)
    }

    public open operator fun times(lambda: Number): Matrix<N, P> {
        return Matrix(this.values * lambda.toDouble())
    }

    public open operator fun div(lambda: Number): Matrix<N, P> {
        return Matrix(this.values / lambda.toDouble())
    }

    public operator fun get(row: Int, col: Int): Double {
        return this.values[row, col]
    }

    public fun keyIterator(): Sequence<Pair<Int, Int>> {
        return sequence {
            for (i in 0 until n) {
                for (j in 0 until p) {
                    yield(Pair(i, j))
                }
            }
        }
    }

    // Sums the diagonal entries at (i, i) for i from 0 to n-1, so identity(3) gives 3.0.
    fun trace(): Double {
        var trace = 0.0
        (0 until n). forEach {i ->
            trace += this[i, i]
        }
        return trace
    }

    // Matrix product; a 2x3 matrix times a 3x4 matrix gives 2x4.
    public fun <Q : SizeableClass> dotProduct(other: Matrix<P, Q>): Matrix<N, Q> {
        val array = this.values dot other.values
        return Matrix(array)
    }

    public fun transpose(): Matrix<P, N> {
        return Matrix(this.values.transpose())
    }

    // Shorthand that computes a fresh transpose on each read.
    public val T get() = transpose()

    companion object {
        public fun <N : SizeableClass> identity(n: N): Matrix<N, N> {
            // Ones where row equals column, zeros elsewhere.
            return Matrix(n, n) { i, j -> if (i == j) 1.0 else 0.0 }
        }

        public fun <N : SizeableClass, P : SizeableClass> zero(n: N, p: P): Matrix<N, P> {
            return Matrix(n, p) { _, _ -> 0.0 }
        }
    }
}
