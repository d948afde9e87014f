package com.torbenor.djidrivers

import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Success resumes the caller; failure raises HardwareError in the caller. A continuation resumes
 * only once.
 */
open class SuspendCallback(private val continuation: Continuation<Unit>) : CommonCallbacks.CompletionCallback {
    override fun onSuccess() {
        this.continuation.resume(Unit)
    }

    override fun onFailure(error: IDJIError) {
        this.continuation.resumeWithException(HardwareError(error))
    }
}
