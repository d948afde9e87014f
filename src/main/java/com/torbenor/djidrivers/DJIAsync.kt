/*
 * Turns KeyManager's callback-based get, set and action calls into suspend functions: each
 * suspends through suspendCoroutine and hands the continuation to SuspendCallback or
 * SuspendCallbackWithParam, and the caller stays suspended until that callback resumes it.
 */
package com.torbenor.djidrivers

import dji.sdk.keyvalue.key.DJIKey
import dji.v5.manager.KeyManager

import java.text.SimpleDateFormat
import java.util.Date

import kotlin.coroutines.suspendCoroutine

suspend fun <Result> KeyManager.getValueAsync(key: DJIKey<Result>): Result {
    return suspendCoroutine { continuation ->
        getValue(key, SuspendCallbackWithParam<Result>(continuation))
    }
}
@JvmName("getValueAsyncOf") suspend fun <Result> getValueAsync(keyManager: KeyManager, key: DJIKey<Result>): Result = keyManager.getValueAsync(key)
suspend fun <Param> KeyManager.setValueAsync(key: DJIKey<Param>, param: Param): Unit {
    return suspendCoroutine { continuation ->
        setValue(key, param, SuspendCallback(continuation))
    }
}
@JvmName("setValueAsyncOf") suspend fun <Param> setValueAsync(keyManager: KeyManager, key: DJIKey<Param>, param: Param) = keyManager.setValueAsync(key, param)

suspend fun <Param, Result> KeyManager.performActionAsync(key: DJIKey.ActionKey<Param, Result>): Result {
    return suspendCoroutine { continuation ->
        performAction(key, SuspendCallbackWithParam<Result>(continuation))
    }
}

/**
 * Same as the action above, but passes param to the action.
 */
suspend fun <Param, Result> KeyManager.performActionAsync(key: DJIKey.ActionKey<Param, Result>, param: Param): Result {
    return suspendCoroutine { continuation ->
        performAction(key, param, SuspendCallbackWithParam<Result>(continuation))
    }
}

/** Returns the current date and time formatted as yyyy-MM-dd'T'HH:mm:ss.SSS */
fun getCurrentDate(): String {
    return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(Date())
}
