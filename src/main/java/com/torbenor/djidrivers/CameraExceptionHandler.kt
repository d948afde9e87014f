package com.torbenor.djidrivers

import com.torbenor.libutils.e
import com.torbenor.libutils.getLogger

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * A coroutine context element that handles exceptions.
 *
 * @param camera - The camera whose logger receives the errors.
 */
internal class CameraExceptionHandler(private val camera: Camera) : CoroutineExceptionHandler, AbstractCoroutineContextElement(
    CoroutineExceptionHandler) {
    /**
     * This is called only for exceptions that no coroutine caught; the context argument is not
     * used.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The error is only logged here, and the failed coroutine is not restarted.
        e(camera.getLogger(), "Error in Camera coroutine: $exception")
    }
}
