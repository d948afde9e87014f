/*
 * Forwards a PauseState downstream only when it is RUNNING or PAUSED; every other state is dropped
 * silently, so collectors see only those two.
 */
package com.torbenor.dronoblade_android.live_view_screen

import com.torbenor.libautopilot.AutoPilot.Companion.PauseState
import kotlinx.coroutines.flow.FlowCollector

class PauseStateFilterCollector(
    private val collector: FlowCollector<PauseState>
) : FlowCollector<PauseState> {
    override suspend fun emit(value: PauseState) {
        if(value == PauseState.RUNNING || value == PauseState.PAUSED) {
            collector.emit(value)
        }
    }
}
