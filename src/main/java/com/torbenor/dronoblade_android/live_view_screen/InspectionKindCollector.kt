/*
 * Maps each mission from an upstream flow to its inspection kind through two database lookups and
 * emits it downstream; InspectionKindFlow installs this as the collector of a mission flow.
 */
package com.torbenor.dronoblade_android.live_view_screen

import com.torbenor.core.database.InspectionKind
import com.torbenor.core.database.MissionEntity

import kotlinx.coroutines.flow.FlowCollector

class InspectionKindCollector(
    private val collector: FlowCollector<InspectionKind?>,
    private val viewModel: LiveViewVM
) : FlowCollector<MissionEntity>{
    override suspend fun emit(value: MissionEntity) {
        // Mission -> turbine -> campaign -> inspection kind
        collector.emit(
            viewModel.db.turbineDao().findById(value.turbineId).let{
                // The mission is emitted only after both lookups finish, so slow queries hold up
                // later missions.
                viewModel.db.campaignDao().findById(it.campaignId).kind
            }
        )
    }
}
