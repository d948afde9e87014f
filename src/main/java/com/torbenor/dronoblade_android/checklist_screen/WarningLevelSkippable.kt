/*
 * Forwards warning levels unchanged, or OK for every value when canSkipChecklist is true.
 */
package com.torbenor.dronoblade_android.checklist_screen

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WarningLevelSkippable(private val flow: Flow<WarningLevel>, private val canSkipChecklist:Boolean) : Flow<WarningLevel> {

    override suspend fun collect(collector: FlowCollector<WarningLevel>) {
        // Upstream is still collected when skipping, so OK follows its timing.
        flow.collect{ it ->
            collector.emit(if(canSkipChecklist) WarningLevel.OK else it)
        }
    }
}
