/*
 * Turns each distance limit from an upstream number flow into a checklist item rated OK for 0 to
 * 500 metres and WARNING otherwise, with a tooltip only on WARNING.
 */
package com.torbenor.dronoblade_android.checklist_screen

import androidx.compose.ui.text.AnnotatedString

import kotlinx.coroutines.flow.FlowCollector

class DistanceLimitCollector<T>(val collector: FlowCollector<ChecklistItem>) : FlowCollector<T> {
    override suspend fun emit (value: T) {
        // toInt truncates, so 500.9 becomes 500 and still rates OK, while a negative limit rates
        // WARNING; a value that is not a Number throws ClassCastException.
        val numberValue = (value as Number).toInt()

        val warningLevel = if (numberValue in 0..500) {
            WarningLevel.OK
        } else {
            WarningLevel.WARNING
        }

        val item = ChecklistItem(
            "Distance Limit",
            "$numberValue m",
            warningLevel,
            if (warningLevel != WarningLevel.OK) ToolTip(
                "Distance Limit Too Far",
                AnnotatedString("We recommend setting the limit at less than 500m.")
            ) else null
        )
        collector.emit(item)
    }
}
