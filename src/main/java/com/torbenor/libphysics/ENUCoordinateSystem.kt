/*
 * Builds the local east-north-up frame at an ECEF reference point and uses it to convert vectors
 * between ECEF and ENU, either as a matrix or as a Rotation; each conversion rebuilds the frame
 * from the reference.
 */
package com.torbenor.libphysics

import org.jetbrains.kotlinx.multik.api.mk
import org.jetbrains.kotlinx.multik.api.ndarray

object ENUCoordinateSystem {
    fun ENUinECEF(reference: VectorInECEF): Matrix<Three, Three> {
        val z = Matrix.Z
        val up = reference.normalized()
        val east = z.cross(up).normalized()
        // North is up crossed with east, which completes a right-handed frame, and because both
        // factors are unit and orthogonal the result needs no normalization.
        val north = up.cross(east)
        // Columns are the east, north and up axes expressed in ECEF
        return Matrix(
            mk.ndarray(
                mk[
                    mk[east.x, north.x, up.x],
                    mk[east.y, north.y, up.y],
                    mk[east.z, north.z, up.z]
                ]
            )
        )
    }

    fun ENURotation(reference: VectorInECEF) = Rotation.fromRotationMatrix(ENUinECEF(reference))

    fun fromECEF(vectorInECEF: VectorInECEF, reference: VectorInECEF): VectorInENU =
        VectorInENU(ENUinECEF(reference).T.dotProduct(vectorInECEF))

    fun toECEF(vectorInENU: VectorInENU, reference: VectorInECEF): VectorInECEF =
        VectorInECEF(ENUinECEF(reference).dotProduct(vectorInENU))
}
