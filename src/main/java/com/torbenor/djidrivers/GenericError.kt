/*
 * A driver error that carries a plain text message instead of an SDK error.
 */
package com.torbenor.djidrivers

class GenericError(message: String): DJIDriverError(message)
