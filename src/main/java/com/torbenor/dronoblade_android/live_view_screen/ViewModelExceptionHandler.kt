/*
 * Acts as a coroutine context element keyed as CoroutineExceptionHandler, so a coroutine context
 * holding it sends uncaught exceptions here. Each exception is logged and then stored in the view
 * model's error flow for observers to read.
 */
package com.torbenor.dronoblade_android.live_view_screen

import com.torbenor.libutils.e
import com.torbenor.libutils.logger
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

private class ViewModelExceptionHandler(private val vm: LiveViewVM) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        vm.logger.e("Error in LiveViewVM: $exception")
        vm.viewModelErrorFlow.value = exception
    }
}
