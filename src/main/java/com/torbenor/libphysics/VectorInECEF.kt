/*
 * A three-row, one-column matrix of x, y and z components. Each arithmetic operator calls the
 * Matrix operator and rewraps the result, so results keep the VectorInECEF type.
 */
package com.torbenor.libphysics

import org.jetbrains.kotlinx.multik.api.Multik
import org.jetbrains.kotlinx.multik.api.ndarray

class VectorInECEF : Matrix<Three,One> {
    /**
     * Nests one-element rows to build a 3x1 column with x, y and z from top to bottom.
     */
    constructor(x: Double, y: Double, z:Double) : super(Multik.ndarray(Multik[Multik[x], Multik[y], Multik[z]]))

    constructor(v: Matrix<Three, One>) : super(v)

    operator fun plus(other: VectorInECEF): VectorInECEF {
        return VectorInECEF(super.plus(other))
    }

    operator fun minus(other: VectorInECEF): VectorInECEF {
        return VectorInECEF(super.minus(other))
    }

    override operator fun times(lambda: Number): VectorInECEF {
        // The scalar is converted to Double before it reaches the Matrix operator.
        return VectorInECEF(super.times(lambda.toDouble()))
    }

    override operator fun div(lambda: Number): VectorInECEF {
        return VectorInECEF(super.div(lambda.toDouble()))
    }

    override operator fun unaryMinus(): VectorInECEF {
        return VectorInECEF(super.unaryMinus())
    }
}
