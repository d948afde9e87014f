package com.torbenor.droneinterface

/**
 * ringValue bounds are uncertain, so don't depend on an exact maximum.
 */
interface iFocusManager {
    // continuous: 0..269? Т.е. синяя срелочка, которая проворачивается на одно дело.
    val ringValue: Observable<Int>

    // absolute: x in (-1,1), y in (-1, 1)
    suspend fun setFocusTarget(point: Pair<Double, Double>)
}
