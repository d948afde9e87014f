package com.torbenor.dronoblade_android.checklist_screen

import kotlinx.coroutines.flow.FlowCollector

/**
 * Turns the presence of the drone's camera (Unit when there is one, null when not) into the
 * "Camera" checklist item.
 */
class ChecklistItemFlowMap2Collector(private val collector: FlowCollector<ChecklistItem?>) : FlowCollector<Unit?> {

    override suspend fun emit(value: Unit?) {
        collector.emit(
            ChecklistItem(
                "Camera",
                if (value != null) "Connected" else "--",
                if (value != null) WarningLevel.OK else WarningLevel.ERROR
            )
        )
    }
}
