/*
 * Receiver that callers implement and install with TelemetryManager.configure to handle records.
 */
package com.torbenor.libutils.telemetry

interface TelemetrySink {
    fun process(data: TelemetryData)
}
