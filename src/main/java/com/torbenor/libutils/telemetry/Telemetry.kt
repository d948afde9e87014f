/*
 * Builds TelemetryData records from numeric pairs, property references or event text and hands
 * them to TelemetryManager. The Any overloads use the receiver's fully qualified class name as the
 * source. The logEvent forms also write an info log line before sending the event. The @JvmName
 * wrappers give Java callers the receiver-based calls as plain functions.
 */
package com.torbenor.libutils.telemetry

import com.torbenor.libutils.i
import com.torbenor.libutils.logger
import kotlin.reflect.KProperty0

fun telemetry(data: TelemetryData) {
    TelemetryManager.process(data)
}

fun telemetry(
    source: String,
    measurement: String,
    vararg fields: Pair<String, Double>,
    tags: Map<String, String> = emptyMap(),
) {
    val data = TelemetryData(
        source, measurement,
        fields.associate { it.first to FieldValue.Numeric(it.second) },
        tags
    )
    telemetry(data)
}

fun Any.telemetry(
    measurement: String,
    vararg fields: Pair<String, Double>,
    tags: Map<String, String> = emptyMap(),
) {
    telemetry(this::class.java.name, measurement, *fields, tags = tags)
}

fun telemetryEvent(
    source: String,
    description: String,
    vararg tags: Pair<String, String>
) {
    val data = TelemetryData(
        source, "Event",
        mapOf("event" to FieldValue.Text(description)),
        tags.associate { it }
    )
    telemetry(data)
}

fun Any.telemetryEvent(
    description: String,
    vararg tags: Pair<String, String>
) {
    telemetryEvent(this::class.java.name, description, *tags)
}

@JvmName("telemetryEventOf") fun telemetryEvent(source: Any, description: String, vararg tags: Pair<String, String>) =
    source.telemetryEvent(description, *tags)

@JvmName("logEventOf") fun logEvent(source: Any, description: String, vararg tags: Pair<String, String>) =
    source.logEvent(description, *tags)

fun Any.logEvent(
    description: String,
    vararg tags: Pair<String, String>
) {
    // The tags (a,1) and (b,2) become "a=1,b=2". A limit of -1 means nothing is cut off.
    val tag = tags.joinToString(prefix = "", separator = ",", postfix = "", limit = -1, truncated = "") {
        "${it.first}=${it.second}"
    }
    // With no tags the message keeps a trailing space, for example "Started ".
    this.logger.i("$description ${if (tags.isEmpty()) "" else "($tag)"}")
    telemetryEvent(description, *tags)
}

fun telemetry(
    source: String,
    measurement: String,
    attributes: Array<KProperty0<Double>>,
    tags: Map<String, String> = emptyMap(),
) {
    val data = TelemetryData(
        source, measurement,
        attributes.associate { it.name to FieldValue.Numeric(it.get()) },
        tags
    )
    telemetry(data)
}
