/*
 * Turns a flow of proximity levels into a flow of colors; each collect subscribes upstream through
 * a ProximityColorCollector, so null levels give null colors.
 */
package com.torbenor.dronoblade_android.live_view_screen

import androidx.compose.ui.graphics.Color

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProximityColorFlow(private val flow: Flow<ProximityLevel?>) : Flow<Color?>{
    override suspend fun collect(collector: FlowCollector<Color?>) {
        flow.collect(
            ProximityColorCollector(
                collector = collector
            )
        )
    }
}
