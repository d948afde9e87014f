package com.torbenor.core

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.torbenor.libutils.telemetry.FieldValue
import com.torbenor.libutils.telemetry.TelemetryData
import kotlin.math.roundToInt

/**
 * One "DistanceSensors" telemetry record. upward and downward are in millimetres, null when the
 * sensor saw nothing. horizontalDistances keeps the reporting sectors as "h<sector>=<metres>"
 * joined by commas.
 */
@Entity
data class DistanceSensorsMeasure(
    @PrimaryKey(autoGenerate = true) val uid: Long,
    val upward: Int?,
    val downward: Int?,
    val horizontalDistances: String,
    val time: Long = System.currentTimeMillis()
) {
    companion object {
        fun fromDistanceSensor(data: TelemetryData): DistanceSensorsMeasure {
            fun millimetres(key: String) =
                (data.fields[key] as? FieldValue.Numeric)?.let { (it.value * 1000).roundToInt() }
            val horizontal = data.fields.filterKeys { it.startsWith("h") }
                .mapNotNull { (k, v) -> (v as? FieldValue.Numeric)?.let { "$k=${it.value}" } }
                .joinToString(",")
            return DistanceSensorsMeasure(0L, millimetres("upward"), millimetres("downward"), horizontal, data.time)
        }
    }
}
