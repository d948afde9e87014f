package com.torbenor.libutils.telemetry

/**
 * A telemetry field: a number or a text.
 */
sealed class FieldValue {
    data class Numeric(val value: Double) : FieldValue()
    data class Text(val value: String) : FieldValue()
}
