/*
 * Observable backed by a MutableStateFlow: set writes the flow's value, and both get and flow
 * collectors then see it.
 */
package com.torbenor.droneinterface.testhelpers

import com.torbenor.droneinterface.Observable
import kotlinx.coroutines.flow.MutableStateFlow

class MutableObservable<T>(initialValue:T):Observable<T> {
  override val flow = MutableStateFlow(initialValue)

  override suspend fun get(): T = flow.value

  fun set(value:T){
   flow.value = value
 }
}
