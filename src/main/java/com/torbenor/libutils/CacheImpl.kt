/*
 * Serves property reads from one map shared by all instances and keyed by key alone, so delegates
 * with equal keys share the result computed first.
 */
package com.torbenor.libutils

import kotlin.reflect.KProperty

internal class CacheImpl<T : Any, R>(
    private val key: T,
    private val compute: (T) -> R
) : Cache<R> {
    private var value: R? = null

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): R {
        var v = cache[key] as R?
        if (v == null) {
            v = compute(key)
            cache[key] = v
        }
        return v as R
    }

    companion object {
        private val cache = mutableMapOf<Any, Any?>()
    }
}
