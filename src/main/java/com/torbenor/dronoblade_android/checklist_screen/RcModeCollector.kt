/*
 * Checks the remote controller mode from each upstream value and emits an RC Mode checklist item
 * that always carries the wrong-mode tooltip, whatever the rating.
 */
package com.torbenor.dronoblade_android.checklist_screen

import androidx.compose.ui.text.AnnotatedString

import com.torbenor.droneinterface.RemoteMode

import kotlinx.coroutines.flow.FlowCollector

class RcModeCollector<T>(val collector: FlowCollector<ChecklistItem>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val numberValue = value as RemoteMode?

        val (valueString, warningLevel) = when (numberValue) {
            RemoteMode.P -> {
                Pair("Mode $numberValue", WarningLevel.OK)
            }
            else -> {
                Pair("Mode $numberValue", WarningLevel.ERROR)
            }
        }

        val item = ChecklistItem(
            "RC Mode",
            value = valueString,
            level = warningLevel,
            toolTip = ToolTip("Wrong RC Mode", AnnotatedString("Select P or N mode."))
        )
        collector.emit(item)
    }
}
