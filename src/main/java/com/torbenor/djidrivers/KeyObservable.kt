/*
 * Turns DJI KeyManager key listeners into flows and wraps them as Observable values. rawKeyFlow
 * registers a listener once the DJIDroneManager connection callback runs, pushes each value into a
 * callbackFlow and cancels the listener when collection ends. KeyObservable maps that flow into an
 * eagerly started StateFlow, while get reads the key directly. The suspend keyObservable overloads
 * seed the initial state from a one-time fetch.
 */
package com.torbenor.djidrivers

import com.torbenor.droneinterface.Observable
import com.torbenor.libutils.d
import com.torbenor.libutils.e
import com.torbenor.libutils.logger
import dji.sdk.keyvalue.key.DJIKey
import dji.v5.manager.KeyManager
import java.util.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

private class KeyObservable<T, U>(
    private val key: DJIKey<T>,
    val mapping: (T) -> U,
    initialValue: U,
    scope: CoroutineScope
) : Observable<U> {
    /**
     * Collection starts at once in scope; until the first key event arrives the value is
     * initialValue.
     */
    override val flow =
        keyFlow(key).map { mapping(it) }.stateIn(
            scope,
            SharingStarted.Eagerly,
            initialValue
        )

    /**
     * Bypasses the cached flow and asks KeyManager for the current value on each call.
     */
    override suspend fun get(): U {
        return mapping(KeyManager.getInstance().getValueAsync(key))
    }

}

/**
 * The receiver is passed as the listener holder, so cancelListen removes only the listener this
 * flow registered.
 */
private fun <T> Any.rawKeyFlow(key: DJIKey<T>): Flow<T?> = callbackFlow {
    DJIDroneManager.listenForConnection {
        KeyManager.getInstance().listen(
            key,
            this@rawKeyFlow,
            true
        ) { _, value ->
            trySend(value)
        }
    }
    awaitClose {
        logger.d("Cleaning listener for key ${key.keyIdentifier}")
        KeyManager.getInstance().cancelListen(
            key,
            this@rawKeyFlow
        )
    }
}

fun <T> Any.keyFlow(key: DJIKey<T>): Flow<T> = rawKeyFlow(key).filterNotNull()
fun <T> Any.nullableKeyFlow(key: DJIKey<T>): Flow<T?> = rawKeyFlow(key)
@JvmName("keyFlowOf") fun <T> keyFlow(source: Any, key: DJIKey<T>): Flow<T> = source.keyFlow(key)

fun <T, U> keyObservable(
    key: DJIKey<T>,
    initialValue: U,
    scope: CoroutineScope,
    mapping: (T) -> U
): Observable<U> {
    return KeyObservable(key, mapping, initialValue, scope)
}

suspend fun <T, U> keyObservable(
    key: DJIKey<T>,
    scope: CoroutineScope,
    mapping: (T) -> U
): Observable<U> {
    val l = Logger.getLogger("keyobservable")
    l.d("Fetching ${key.keyIdentifier}")
    try {
        // A failed fetch is logged and rethrown, so no observable is built without a fetched
        // initial value.
        val res = KeyManager.getInstance().getValueAsync(key)
        l.d("Fetching: got $res for ${key.keyIdentifier}")
        return keyObservable(key, mapping(res), scope, mapping)
    } catch (ex: Exception) {
        l.e("Failed to create observable for $key")
        throw ex
    }
}

suspend fun <T> keyObservable(
    key: DJIKey<T>,
    scope: CoroutineScope,
): Observable<T> {
    return keyObservable(key, scope) { it }
}

fun <T> keyObservable(
    key: DJIKey<T>,
    initialValue: T,
    scope: CoroutineScope
): Observable<T> {
    return keyObservable(key, initialValue, scope) { it }
}
