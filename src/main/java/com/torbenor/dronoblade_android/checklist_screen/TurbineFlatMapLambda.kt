/*
 * Given a mission, it passes every emission of that mission's turbine database flow to the current
 * collector, so mission streams can flat-map into turbines.
 */
package com.torbenor.dronoblade_android.checklist_screen

import com.torbenor.core.database.MissionEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class TurbineFlatMapLambda(private val vm: ChecklistVM) {
    suspend operator fun FlowCollector<Any?>.invoke(entity: MissionEntity) {
        emitAll(vm.db.turbineDao().getTurbineFlow(entity.turbineId))
    }
}
