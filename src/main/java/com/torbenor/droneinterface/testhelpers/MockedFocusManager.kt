package com.torbenor.droneinterface.testhelpers

import com.torbenor.droneinterface.Observable
import com.torbenor.droneinterface.iFocusManager

/**
 * Ring value stays at 500. Focus targets are ignored.
 */
class MockedFocusManager : iFocusManager {

    override val ringValue: Observable<Int> = ConstObservable(500)

    override suspend fun setFocusTarget(point: Pair<Double, Double>) {}
}
