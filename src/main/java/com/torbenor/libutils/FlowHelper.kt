/*
 * Extension helpers for coroutine flows and scopes. The scope helpers build child scopes whose job
 * comes from the caller's job. mapWithCoroutineScope uses them to give each mapped value its own
 * scope. The flow operators pair values with history, prepend null, drop values by time, retry on
 * one error type and flat-map to nullable flows.
 */
package com.torbenor.libutils

import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flattenConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.flow.runningFold
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

/**
 * The null seed is emitted first. For inputs a and b the output is null, then (null, a), then (a,
 * b).
 */
fun <T> Flow<T>.withHistory(): Flow<History<T?>?> = runningFold<T, History<T?>?>(null) { acc, new ->
    acc?.let { History(previous = it.current, current = new) } ?: History(previous = null, current = new)
}

fun <T> Flow<T>.collectIn(scope: CoroutineScope, collector: FlowCollector<T>) = scope.launch {
    collect(collector)
}

@JvmName("collectInScope") fun <T> collectIn(flow: Flow<T>, scope: CoroutineScope, collector: FlowCollector<T>) = flow.collectIn(scope, collector)

/**
 * The builder gets the parent's Job, so a job such as SupervisorJob(parent) is cancelled with it.
 * coroutineContext.job throws if the scope has no Job.
 */
fun CoroutineScope.childScope(builder: (parent: Job) -> Job) = CoroutineScope(coroutineContext + builder(coroutineContext.job))

fun CoroutineScope.childSupervisorJob() = childScope(::SupervisorJob)

@JvmName("childSupervisorJobOf") fun childSupervisorJob(scope: CoroutineScope) = scope.childSupervisorJob()

inline fun <T, reified E : Throwable> Flow<T>.retryIfInstance(
    retries: Long = 10,
    delayBeforeRetryMs: Long = 1000,
    crossinline log: (throwable: Throwable) -> Unit
) = retry(retries) { throwable ->
    if (throwable is E) {
        // Delays and logs only for E, then retries. Other types, or running out of retries,
        // rethrow.
        delay(delayBeforeRetryMs)
        log(throwable)
        true
    } else {
        false
    }
}

// Passes a value on only if at least `delay` has passed since the last emitted one.
fun <T> Flow<T>.debounceEagerly(delay: Duration): Flow<T> {
    return flow {
        // Kept per collection; null until the first value is emitted, so that value always passes.
        var lastEmitted: Long? = null
        // With a 1s delay, values at 0, 400 and 1100 ms give: 0 passes, 400 is dropped, 1100
        // passes. Time counts from the last emitted value, not the last received one.
        collect { value ->
            val now = System.currentTimeMillis()
            val last = lastEmitted
            if (last != null && now - last < delay.inWholeMilliseconds)
                d(logger, "Ignoring ${now - last} < ${delay.inWholeMilliseconds}")
            else {
                d(logger, "Emitting")
                lastEmitted = now
                emit(value)
            }
        }
    }
}

fun <T, R> Flow<T>.mapWithCoroutineScope(
    parent: CoroutineScope,
    mapping: suspend (CoroutineScope, T) -> R
): Flow<R> = flow {
    var innerChildScope: CoroutineScope? = null

    try {
        collect { value ->
            // Cancel previous scope
            innerChildScope?.cancel()

            // The scope outlives the mapping call until the next value arrives or collection ends.
            val newChild = parent.childSupervisorJob()
            innerChildScope = newChild

            try {
                val mapped = mapping(newChild, value)
                emit(mapped)
            } catch (e: Throwable) {
                newChild.cancel()
                throw e
            }
        }
    } finally {
        // Also runs when the collector is cancelled or upstream fails.
        innerChildScope?.cancel()
    }
}

fun <T> Flow<T>.withInitialNull(): Flow<T?> = flowOf(flowOf<T?>(null), this).flattenConcat()

/**
 * transformLatest cancels the previous inner flow on each new value.
 */
fun <T, R> Flow<T>.optionalFlatMap(mapping: (T) -> Flow<R>?): Flow<R?> =
    transformLatest { mapping(it)?.let { emitAll(it) } ?: emit(null) }
