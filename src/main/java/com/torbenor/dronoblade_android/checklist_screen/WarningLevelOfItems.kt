package com.torbenor.dronoblade_android.checklist_screen

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WarningLevelOfItems(private val flow: Flow<List<ChecklistItem>>) : Flow<WarningLevel> {

    override suspend fun collect(collector: FlowCollector<WarningLevel>) {
        flow.collect{
            // The item with the highest level, by WarningLevel's own ordering, decides the level
            // of the whole list.
            val maxByOrNull = it.maxByOrNull { it.level!! }
            // An empty list (or an item without a level) counts as a warning
            val level = maxByOrNull?.level ?: WarningLevel.WARNING
            collector.emit(level)
        }
    }
}
