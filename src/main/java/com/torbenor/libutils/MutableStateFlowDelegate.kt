package com.torbenor.libutils

import kotlin.reflect.KProperty
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Use with "by": reading and writing the property reads and writes a StateFlow.
 */
class MutableStateFlowDelegate<T>(initial: T) {
    private val flow = MutableStateFlow(initial)

    fun asStateFlow(): StateFlow<T> = flow.asStateFlow()

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = flow.value

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        flow.value = value
    }
}
