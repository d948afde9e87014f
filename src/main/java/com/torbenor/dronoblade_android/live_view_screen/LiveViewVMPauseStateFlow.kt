/*
 * Maps the autopilot's pause-state stream into the flight panel's pause-state type, subscribing to
 * the source flow anew on each collect and routing values through a translating collector.
 */
package com.torbenor.dronoblade_android.live_view_screen

import com.torbenor.dronoblade_android.live_view_screen.flight_panel.PauseState
import com.torbenor.libautopilot.AutoPilot

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LiveViewVMPauseStateFlow (
    private val flow: Flow<AutoPilot.Companion.PauseState>
): Flow<PauseState> {
    override suspend fun collect(collector: FlowCollector<PauseState>) {
        flow.collect(LiveViewVMPauseStateFlowCollector(collector))
    }
}
