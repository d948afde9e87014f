/*
 * Turns a value-returning SDK callback into a coroutine continuation: success resumes with the
 * value and failure raises HardwareError.
 */
package com.torbenor.djidrivers

import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

open class SuspendCallbackWithParam<T>(private val continuation: Continuation<T>) : CommonCallbacks.CompletionCallbackWithParam<T> {
    override fun onSuccess(t: T) {
        this.continuation.resume(t)
    }

    override fun onFailure(error: IDJIError) {
        // Wraps the SDK error so callers catch one exception type.
        this.continuation.resumeWithException(HardwareError(error))
    }
}
