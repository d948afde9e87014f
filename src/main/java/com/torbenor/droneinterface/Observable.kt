/*
 * Models a value that can be read on demand through a suspending get or synchronously through its
 * StateFlow, and adds helpers on top. lastSeen reads the current value of the flow without
 * suspending. optionalFlatMap chains one Observable into another chosen from the source value, and
 * builds both the flow path and the get path from the same mapping.
 */
package com.torbenor.droneinterface

import com.torbenor.libutils.optionalFlatMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * An object whose value can be read with get() or observed via flow.
 */
interface Observable<T> {
    /**
     * Returns the current value.
     */
    suspend fun get(): T?


    /**
     * Monitors continuously the value
     */
    val flow: StateFlow<T?>
}

/**
 * Returns the cached value of the flow without calling get(), so it may be stale, or null before
 * any value arrives.
 */
fun <T> Observable<out T>.getLastSeen(): T? {
    return flow.value
}

/**
 * JvmName keeps this getter from clashing on the JVM with the getLastSeen function above.
 */
val <T> Observable<out T>.lastSeen: T?
    @JvmName("lastSeenOf") get() = getLastSeen()

fun <T, U> Observable<out T>.optionalFlatMap(
    scope: CoroutineScope,
    initialValue: U?,
    mapping: (T?) -> Observable<out U?>?
): Observable<U> {
    return object : Observable<U> {
        /**
         * Eagerly starts collecting in scope at once and keeps running until scope is cancelled;
         * initialValue is shown until the first mapped emission.
         */
        override val flow: StateFlow<U?> =
            this@optionalFlatMap.flow.optionalFlatMap { mapping(it)?.flow }
                .stateIn(scope, SharingStarted.Eagerly, initialValue)

        /**
         * Bypasses the flow: reads the source fresh, then the mapped Observable. A null mapping
         * result gives null.
         */
        override suspend fun get(): U? {
            val sourceValue = this@optionalFlatMap.get()
            return mapping(sourceValue)?.get()
        }
    }
}

fun <T, U> Observable<out T>.optionalFlatMap(
    scope: CoroutineScope,
    mapping: (T?) -> Observable<out U?>?
): Observable<U> {
    // Same as the overload above, with null as the initial flow value.
    return optionalFlatMap<T, U>(scope, null, mapping)
}
