package com.torbenor.droneinterface

/**
 * Health info provided by the Drone.
 *
 * @param title short description of the error (i.e. "Low battery")
 * @param description longer description of the error, including possible solutions if any
 * @param level the severity of the warning
 */
data class HealthInfo(
    val code: String,
    val title: String,
    val description: String,
    val level: WarningLevel
)
