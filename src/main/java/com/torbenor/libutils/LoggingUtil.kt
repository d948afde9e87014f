package com.torbenor.libutils

import java.util.logging.Level
import java.util.logging.Logger

/**
 * Named by simple class name, so same-named classes in different packages share a logger.
 */
val Any.logger: Logger
    get() = Logger.getLogger(this::class.java.simpleName)

/**
 * Also known as debug
 * */
fun Logger.d(message: String) = fine(message)

/**
 * Also known as info
 * */
fun Logger.i(message: String) = info(message)

/**
 * With no throwable only the message is logged.
 */
fun Logger.e(message: String, throwable: Throwable? = null) = log(Level.SEVERE, message, throwable)

fun Logger.w(message: String) = warning(message)
