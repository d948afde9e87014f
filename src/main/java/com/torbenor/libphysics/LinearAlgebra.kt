/*
 * Vector projections for column matrices of any size: orthonormalize runs Gram-Schmidt,
 * orthogonalTo removes a vector's components along an orthonormalized hyperplane basis, and
 * projectOnto keeps the in-plane remainder.
 */
package com.torbenor.libphysics

import kotlin.math.pow

object LinearAlgebra {

    // (v.n) n / ||n||^2
    fun <N : SizeableClass> orthogonalProject(v: Matrix<N, One>, n: Matrix<N, One>): Matrix<N, One> {
        return n * v.dot(n) / n.norm().pow(2)
    }

    /**
     * Produces an orthonormal basis from a collection of independent vectors
     */
    fun <N : SizeableClass> orthonormalize(vectors: Iterable<Matrix<N, One>>): List<Matrix<N, One>> {
        val basis = mutableListOf<Matrix<N, One>>()
        vectors.forEach { toAdd ->
            var result: Matrix<N, One> = toAdd
            for (base in basis) {
                result = result.minus(orthogonalProject(result, base))
            }
            // Vectors that fall below 1e-5 after their earlier components are removed count as
            // dependent and are dropped, so the basis may be shorter than the input, and an empty
            // input gives an empty basis.
            if (result.norm() > 1e-5) {
                basis.add(result.normalized())
            }
        }

        return basis
    }

    private fun <N : SizeableClass> orthogonalTo(v: Matrix<N, One>, hyperplane: Iterable<Matrix<N, One>>): Matrix<N, One> {
        val homogeneousBasis = orthonormalize(hyperplane)
        var orthogonalComponent = v
        homogeneousBasis.forEach {
            orthogonalComponent = orthogonalComponent.minus(orthogonalProject(orthogonalComponent, it))
        }
        return orthogonalComponent
    }

    fun <N : SizeableClass> orthogonalTo(v: Matrix<N, One>, vararg hyperplane: Matrix<N, One>): Matrix<N, One> {
        return orthogonalTo(v, hyperplane.asIterable())
    }

    fun <N : SizeableClass> projectOnto(v: Matrix<N, One>, vararg hyperplane: Matrix<N, One>): Matrix<N, One> {
        // For v=(1,2,3) and a plane spanned by (1,0,0) and (0,1,0), the orthogonal part is
        // (0,0,3), so the result is (1,2,0).
        val orthogonal = orthogonalTo(v, hyperplane.asIterable())
        return v.minus(orthogonal)
    }

}
