/*
 * Keeps one process-wide sink. Records sent before configure are dropped, and exceptions from the
 * sink are logged at SEVERE instead of reaching callers.
 */
package com.torbenor.libutils.telemetry

import com.torbenor.libutils.e
import com.torbenor.libutils.logger

object TelemetryManager {
    /**
     * Volatile so that process, which takes no lock, sees the sink set most recently.
     */
    @Volatile
    private var instance: TelemetrySink? = null

    fun configure(sink: TelemetrySink) {
        synchronized(this) {
            instance = sink
        }
    }

    fun process(data: TelemetryData) {
        try {
            instance?.process(data)
        } catch (ex: Exception) {
            this.logger.e("Couldn't process event", ex)
        }
    }
}
