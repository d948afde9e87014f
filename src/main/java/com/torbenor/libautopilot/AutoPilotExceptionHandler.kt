/*
 * Acts as a coroutine exception handler for an AutoPilot: an uncaught coroutine failure is logged
 * and then stored as the pilot's error, keyed so it can join a coroutine context.
 */
package com.torbenor.libautopilot

import com.torbenor.libutils.e
import com.torbenor.libutils.getLogger

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class AutoPilotExceptionHandler(private val pilot:AutoPilot) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        pilot.getLogger().e("Error in coroutine", exception)
        pilot.error = exception
    }
}
