/*
 * Logs a failure from the pause-button flow under the collector's logger and records it as the
 * pilot's error.
 */
package com.torbenor.libautopilot

import com.torbenor.libutils.e
import com.torbenor.libutils.getLogger

import kotlinx.coroutines.flow.FlowCollector

class PauseButtonErrorHandler(private val pilot: AutoPilot) {
    suspend fun handle(collector: FlowCollector<Boolean>, e:Throwable) {
        collector.getLogger().e("Error handling pause button", e)
        pilot.error = e
    }
}
