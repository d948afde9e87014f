/*
 * Wraps an upstream PauseState flow so that each new collector gets its own
 * PauseStateFilterCollector and receives only RUNNING and PAUSED values.
 */
package com.torbenor.dronoblade_android.live_view_screen

import com.torbenor.libautopilot.AutoPilot.Companion.PauseState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PauseStateFilterFlow(
    private val upstream: Flow<PauseState>
) : Flow<PauseState> {
    override suspend fun collect(collector: FlowCollector<PauseState>) {
        upstream.collect(PauseStateFilterCollector(collector))
    }
}
