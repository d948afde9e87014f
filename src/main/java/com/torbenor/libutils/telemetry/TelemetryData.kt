/*
 * One telemetry record. Its time defaults to epoch milliseconds taken when the record is built.
 */
package com.torbenor.libutils.telemetry

data class TelemetryData(
    val source: String,
    val measurement: String,
    val fields: Map<String, FieldValue>,
    val tags: Map<String, String> = mapOf(),
    val time: Long = System.currentTimeMillis(),
)
