package com.torbenor.droneinterface

/**
 * Error for a missing cached value; the message is optional and defaults to null.
 */
class NoValueCached(message: String? = null) : DroneInterfaceError(message)
