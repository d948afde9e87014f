/*
 * A column of east, north and up components, also named Velocity. Its operators rewrap each Matrix
 * result as VectorInENU, and its companion provides unit directions.
 */
package com.torbenor.libphysics

import org.jetbrains.kotlinx.multik.api.Multik
import org.jetbrains.kotlinx.multik.api.ndarray

/**
 * The alias is the same type, so a Velocity mixes freely with any VectorInENU.
 */
typealias Velocity = VectorInENU

class VectorInENU : Matrix<Three, One> {

    /**
     * The rows run east, north, up from top to bottom, matching the companion unit vectors.
     */
    constructor(east: Double, north:Double, up:Double) : super(Multik.ndarray(Multik[Multik[east], Multik[north], Multik[up]]))

    constructor(v:Matrix<Three,One>) : super(v)

    operator fun plus(other: VectorInENU): VectorInENU {
        return VectorInENU(super.plus(other))
    }

    operator fun minus(other: VectorInENU): VectorInENU {
        return VectorInENU(super.minus(other))
    }

    override operator fun times(lambda: Number): VectorInENU {
        // The Number goes unchanged to the Matrix operator.
        return VectorInENU(super.times(lambda))
    }

    override operator fun div(lambda: Number): VectorInENU {
        return VectorInENU(super.div(lambda))
    }

    override operator fun unaryMinus(): VectorInENU {
        return VectorInENU(super.unaryMinus())
    }

    /**
     * These values are built once, when the companion initializes, and the same instances are
     * shared by every caller.
     */
    companion object {
        /**
         * Unit directions are built from Matrix.X, y and z, matching the east, north, up order.
         */
        val east = VectorInENU(Matrix.X)
        val north = VectorInENU(Matrix.Y)
        val up = VectorInENU(Matrix.Z)
    }
}
