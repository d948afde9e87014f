/*
 * Translates autopilot pause states into the flight panel's Pause, Play and Resuming values and
 * forwards them downstream one for one.
 */
package com.torbenor.dronoblade_android.live_view_screen

import com.torbenor.dronoblade_android.live_view_screen.flight_panel.Pause
import com.torbenor.dronoblade_android.live_view_screen.flight_panel.PauseState
import com.torbenor.dronoblade_android.live_view_screen.flight_panel.Play
import com.torbenor.dronoblade_android.live_view_screen.flight_panel.Resuming
import com.torbenor.libautopilot.AutoPilot

import kotlinx.coroutines.flow.FlowCollector

class LiveViewVMPauseStateFlowCollector(
    private val collector: FlowCollector<PauseState>
): FlowCollector<AutoPilot.Companion.PauseState> {
    override suspend fun emit(pause: AutoPilot.Companion.PauseState) {
        // The when has no else branch, so a new autopilot enum value will not compile until it is
        // mapped here; RUNNING is shown as Play.
        val state =
            when (pause) {
                AutoPilot.Companion.PauseState.PAUSED -> Pause
                AutoPilot.Companion.PauseState.RUNNING -> Play
                AutoPilot.Companion.PauseState.RESUMING -> Resuming
            }

        // Emission suspends until the downstream has handled the state, so states arrive in source
        // order.
        collector.emit(state)
    }
}
