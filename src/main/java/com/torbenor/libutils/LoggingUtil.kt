/*
 * Wraps java.util.logging with loggers looked up from the caller's class and one-letter level
 * calls. The @JvmName top-level forms give Java callers the same calls by readable names.
 */
package com.torbenor.libutils

import java.util.logging.Level
import java.util.logging.Logger

/**
 * Each access looks the logger up again by simple class name, so classes with the same simple name
 * in different packages share one logger.
 */
val Any.logger: Logger
    get() = Logger.getLogger(this::class.java.simpleName)

@JvmName("loggerOf") fun Any.getLogger(): Logger = logger

@JvmName("getLoggerOf") fun getLogger(source: Any): Logger = source.logger

/**
 * Also known as debug
 * */
fun Logger.d(message: String) = fine(message)

/**
 * Also known as info
 * */
fun Logger.i(message: String) = info(message)

fun Logger.e(message: String, throwable: Throwable? = null) = log(Level.SEVERE, message, throwable)

fun Logger.w(message: String) = warning(message)

@JvmName("debug") fun d(logger: Logger, message: String) = logger.d(message)

@JvmName("info") fun i(logger: Logger, message: String) = logger.i(message)

@JvmName("error") fun e(logger: Logger, message: String, throwable: Throwable? = null) = logger.e(message, throwable)

@JvmName("warning") fun w(logger: Logger, message: String) = logger.w(message)
