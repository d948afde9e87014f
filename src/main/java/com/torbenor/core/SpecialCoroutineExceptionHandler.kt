/*
 * Logs uncaught coroutine errors through the logger taken from the given GlobalSettings instead of
 * letting them propagate further.
 */
package com.torbenor.core

import com.torbenor.libutils.e
import com.torbenor.libutils.logger

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Using the CoroutineExceptionHandler key lets coroutines find this handler when it is added to
 * their context.
 */
internal class SpecialCoroutineExceptionHandler(private val settings: GlobalSettings):
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler
{
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Only the exception's string form goes into the message.
        settings.logger.e("Error in GlobalSettings: $exception")
    }
}
