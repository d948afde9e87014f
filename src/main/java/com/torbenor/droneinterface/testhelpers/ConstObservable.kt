/*
 * Wraps one fixed value as an Observable: get() returns it and flow starts at it, and nothing in
 * the class changes it afterwards.
 */
package com.torbenor.droneinterface.testhelpers

import com.torbenor.droneinterface.Observable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ConstObservable<T>(private val value: T) :
    Observable<T> {
    override val flow: StateFlow<T> = MutableStateFlow(value)

    override suspend fun get(): T = value

}
