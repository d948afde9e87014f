package com.torbenor.core.models

/**
 * A turbine's progress, from its missions; see Turbine.computeStatus.
 */
enum class TurbineStatus {
    NOT_STARTED,
    STARTED,
    FINISHED,
}
