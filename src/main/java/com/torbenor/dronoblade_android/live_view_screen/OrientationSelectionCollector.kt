/*
 * Turns each mission into an orientation selection built from its top, left and right blade names
 * and emits it downstream; OrientationSelectionFlow attaches this to a mission flow.
 */
package com.torbenor.dronoblade_android.live_view_screen

import com.torbenor.core.database.MissionEntity
import com.torbenor.dronoblade_android.blade_orientation.OrientationSelection

import kotlinx.coroutines.flow.FlowCollector

class OrientationSelectionCollector(
    private val collector: FlowCollector<OrientationSelection?>
): FlowCollector<MissionEntity>{
    override suspend fun emit(value: MissionEntity) {
        collector.emit(
            OrientationSelection.bladeOrientationToOrientationSelection(
                value.topBladeName,
                value.leftBladeName,
                value.rightBladeName
            )
        )
    }
}
