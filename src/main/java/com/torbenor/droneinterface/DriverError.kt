/*
 * Error that carries a code alongside its message, can be thrown as a RuntimeException, and
 * compares by value as a data class.
 */
package com.torbenor.droneinterface

data class DriverError(
    val code: String,
    override val message: String,
) : java.lang.RuntimeException(message)
