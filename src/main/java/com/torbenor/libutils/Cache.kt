/*
 * Builds a read-only property delegate that serves a value computed from a key.
 */
package com.torbenor.libutils

import kotlin.reflect.KProperty

fun <T : Any, R> cache(key: T, compute: (T) -> R): Cache<R> {
    return CacheImpl(key, compute)
}

interface Cache<R> {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): R
}
