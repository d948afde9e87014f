/*
 * Looks up a mission's turbine as a database flow and forwards every turbine value into the
 * caller's collector.
 */
package com.torbenor.dronoblade_android.live_view_screen

import com.torbenor.core.database.MissionEntity
import com.torbenor.core.database.TurbineEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class MissionTurbineFlow(private val viewModel: LiveViewVM) {

    suspend operator fun invoke(
        collector: FlowCollector<TurbineEntity>,
        entity: MissionEntity
    ) {
        // Use the mission's turbineId to get the turbine flow
            val turbineFlow: Flow<TurbineEntity> =
                viewModel.db.turbineDao().getTurbineFlow(entity.turbineId)
            // emitAll suspends until the turbine flow completes, so this call returns only when
            // that flow ends and keeps running if it never does.
            collector.emitAll(turbineFlow)

    }
}
