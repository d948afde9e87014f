package com.torbenor.droneinterface

/**
 * Base of the errors raised by the drone interface.
 */
open class DroneInterfaceError(message: String? = null) : RuntimeException(message)
