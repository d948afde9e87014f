/*
 * Wraps a mission flow as a cold flow of inspection kinds: each collect starts the source and
 * sends every mission through an InspectionKindCollector.
 */
package com.torbenor.dronoblade_android.live_view_screen

import com.torbenor.core.database.InspectionKind
import com.torbenor.core.database.MissionEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class InspectionKindFlow(
    private val flow: Flow<MissionEntity>,
    private val viewModel: LiveViewVM
): Flow<InspectionKind?>{
    override suspend fun collect(collector: FlowCollector<InspectionKind?>) {
        // Nothing is queried until a downstream collector subscribes.
        flow.collect(
            InspectionKindCollector(
                collector = collector,
                viewModel = viewModel
            )
        )
    }
}
