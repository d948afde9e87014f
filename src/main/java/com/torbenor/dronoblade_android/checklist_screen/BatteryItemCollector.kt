/*
 * Turns each numeric charge reading into a "Drone Battery" checklist row, grades it by the rounded
 * percentage and passes the row on to the wrapped collector.
 */
package com.torbenor.dronoblade_android.checklist_screen

import com.torbenor.libutils.format
import kotlinx.coroutines.flow.FlowCollector
import kotlin.math.roundToInt

class BatteryItemCollector<T>(private val collector: FlowCollector<ChecklistItem>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A value that is not a Number makes this cast throw, which fails the whole collection.
        val charge = (value as Number).toDouble()
        // Grading uses the rounded value, so 50.4 becomes 50 (WARNING) and 50.5 becomes 51 (OK).
        val roundCharge = charge.roundToInt()
        // Out-of-range charge values are reported as errors
        val warningLevel = when (roundCharge) {
            in 0..15 -> WarningLevel.ERROR
            in 16..50 -> WarningLevel.WARNING
            in 51..100 -> WarningLevel.OK
            else -> WarningLevel.ERROR
        }
        collector.emit(ChecklistItem("Drone Battery", "${charge.format(0)}%", warningLevel))
    }
}
