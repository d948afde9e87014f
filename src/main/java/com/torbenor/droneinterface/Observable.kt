package com.torbenor.droneinterface

import kotlinx.coroutines.flow.StateFlow

/**
 * An object whose value can be read with get() or observed via flow.
 */
interface Observable<T> {
    /**
     * Returns the current value.
     */
    suspend fun get(): T


    /**
     * Monitors continuously the value
     */
    val flow: StateFlow<T>?
}
