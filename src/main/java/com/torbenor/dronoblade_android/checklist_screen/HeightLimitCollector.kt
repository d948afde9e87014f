/*
 * Turns each height limit into a checklist item; unlike the distance check, a limit of 0 to 120
 * metres rates WARNING with a tooltip, while anything above 120 rates OK.
 */
package com.torbenor.dronoblade_android.checklist_screen

import androidx.compose.ui.text.AnnotatedString

import kotlinx.coroutines.flow.FlowCollector

class HeightLimitCollector<T> (val collector: FlowCollector<ChecklistItem>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val numberValue = (value as Number).toInt()

        // Negative values fall outside this range and so rate OK, as do 121 and up.
        val warningLevel = if (numberValue in 0..120) {
            WarningLevel.WARNING
        } else {
            WarningLevel.OK
        }

        val item = ChecklistItem(
            name = "Height Limit",
            value = "$numberValue m",
            level = warningLevel,
            toolTip = if (warningLevel != WarningLevel.OK) ToolTip(
                "Height Limit Low",
                AnnotatedString("Make sure that you can fly as high as the top blade's tip. You can edit height limit in the drone settings.")
            ) else null
        )
        collector.emit(item)
    }
}
