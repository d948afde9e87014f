package com.torbenor.droneinterface.testhelpers

import com.torbenor.droneinterface.InnerManager
import com.torbenor.droneinterface.RtkType
import com.torbenor.droneinterface.iRtkManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * RTK manager for tests. setEnabled and setType are no-ops, so isEnabled, type and inner only ever
 * show what the caller passed to the constructor, or the defaults: disabled, MOBILE_STATION and no
 * inner manager.
 */
class MockedRtk(
    override val isEnabled: StateFlow<Boolean> = MutableStateFlow(false),
    override val type: StateFlow<RtkType> = MutableStateFlow(RtkType.MOBILE_STATION),
    override val inner: StateFlow<InnerManager?> = MutableStateFlow(null)
) : iRtkManager {

    override suspend fun setEnabled(on: Boolean) {}

    override suspend fun setType(type: RtkType) {}
}
