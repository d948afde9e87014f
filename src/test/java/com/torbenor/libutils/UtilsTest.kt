/*
 * Checks the libutils flow, state-flow delegate, date, number-format and hashing helpers on small
 * fixed inputs. Each flow is collected to a list inside runBlocking.
 */
package com.torbenor.libutils

import java.util.Calendar
import java.util.GregorianCalendar
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class UtilsTest {
    @Test
    fun flowHelpers() = runBlocking {
        // withHistory emits null first, then pairs each value with the one before it, which is
        // null for the first value.
        assertEquals(
            listOf(null, History(null, 1), History(1, 2)),
            flowOf(1, 2).withHistory().toList()
        )
        assertEquals(listOf(null, 5), flowOf(5).withInitialNull().toList())
        val inner = MutableStateFlow(7)
        // optionalFlatMap emits null while the lambda returns null, and the inner flow's values
        // otherwise.
        assertEquals(listOf(null, 7), flowOf(false, true).optionalFlatMap { if (it) flowOf(inner.value) else null }.toList())

        var attempts = 0
        // The flow body runs again on each retry, so the counter climbs to 3 and only the third
        // run emits. The 1 ms delay keeps the test quick.
        val retried = flow {
            attempts++
            if (attempts < 3) throw IllegalStateException("again")
            emit(attempts)
        }.retryIfInstance<Int, IllegalStateException>(delayBeforeRetryMs = 1) {}.toList()
        assertEquals(listOf(3), retried)

        // The first value passes; values arriving within the delay of the last emitted one are dropped.
        assertEquals(listOf(1), flowOf(1, 2).debounceEagerly(10.seconds).toList())
    }

    @Test
    fun mutableStateFlowDelegate() {
        val delegate = MutableStateFlowDelegate(1)
        // Reading and writing the delegated property goes through the state flow's value.
        var value by delegate
        value = 4
        assertEquals(4, delegate.asStateFlow().value)
    }

    @Test
    fun dateHelpers() {
        val start = GregorianCalendar(2024, Calendar.MARCH, 30, 12, 0).time
        val end = GregorianCalendar(2024, Calendar.APRIL, 1, 12, 0).time
        // Both ends are included: two days apart gives three dates, the last equal to end.
        val days = daysBetween(start, end)
        assertEquals(3, days.size)
        assertEquals(end, days.last())
        // The same date as both ends gives two entries, while a reversed range gives none.
        assertEquals(2, daysBetween(start, start).size)
        assertEquals(emptyList<Any>(), daysBetween(end, start))
        assertEquals(end, start.addDays(2))
    }

    @Test
    fun formatAndHash() {
        // format rounds to the given decimals and keeps the trailing zero.
        assertEquals("1.50", 1.499.format(2))
        // −0.001 at one decimal prints without a minus sign.
        assertEquals("0.0", format(-0.001, 1))
        // sha256 returns the digest as 64 lowercase hex digits.
        assertEquals("2cf24dba5fb0a30e26e83b2ac5b9e29e1b161e5c1fa7425e73043362938b9824", sha256("hello"))
    }
}
