package com.torbenor.dronoblade_android

/**
 * Returns the result of the first input for which [f] succeeds,
 * or rethrows the failure of the last input.
 */
fun <T, R> tryUntil(inputs: List<T>, f: (T) -> R): R {
    // The sequence is lazy, so f runs only until its first success.
    val iterator = inputs.asSequence().map { kotlin.runCatching { f(it) } }.iterator()

    while (iterator.hasNext()) {
        val result = iterator.next()
        when {
            result.isSuccess -> return result.getOrThrow()
            !iterator.hasNext() -> throw result.exceptionOrNull()!!
        }
    }
    // Reached only when inputs is empty.
    throw RuntimeException("Empty input")
}
