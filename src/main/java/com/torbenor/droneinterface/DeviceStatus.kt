/*
 * Pairs a status code and message with a warning level; DISCONNECTED is a shared preset value.
 */
package com.torbenor.droneinterface

data class DeviceStatus(
    val code: String,
    val level: WarningLevel,
    val message: String,
) {
    companion object {
        /**
         * One shared instance; as a data class, any other status built with equal fields compares
         * equal to it.
         */
        val DISCONNECTED = DeviceStatus(
            code = "",
            level = WarningLevel.NORMAL,
            message = "Disconnected"
        )
    }
}
