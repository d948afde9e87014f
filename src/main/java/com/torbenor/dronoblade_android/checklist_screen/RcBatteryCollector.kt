/*
 * Rates each remote controller battery percentage and emits it as a checklist item with no
 * tooltip.
 */
package com.torbenor.dronoblade_android.checklist_screen

import com.torbenor.libutils.format

import kotlinx.coroutines.flow.FlowCollector
import kotlin.math.roundToInt

class RcBatteryCollector<T>(val collector: FlowCollector<ChecklistItem>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val numberValue = (value as Number).toDouble()
        val roundedValue = numberValue.roundToInt()

        // The bands use the rounded value, so 10.4 rounds to 10 and is ERROR, and 10.6 rounds to
        // 11 and is WARNING; below 0 or above 100 is also ERROR.
        val warningLevel = when (roundedValue) {
            in 0..10 -> WarningLevel.ERROR
            in 11..50 -> WarningLevel.WARNING
            in 51..100 -> WarningLevel.OK
            else -> {
                WarningLevel.ERROR
            }
        }

        val item = ChecklistItem(
            "RC Battery",
            "${format(numberValue, 0)}%",
            warningLevel
        )
        collector.emit(item)
    }
}
