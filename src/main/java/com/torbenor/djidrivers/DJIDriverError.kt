package com.torbenor.djidrivers

/** What kind of errors can you receive from a DJIDrone? */
sealed class DJIDriverError(message: String, cause: Throwable? = null): Exception(message, cause)
