/*
 * Turns a camera focus-ring reading into a focus distance and reports whether the connected camera
 * still needs calibration. One calibration record, holding a serial number, a focal length and
 * ring values at fixed distances, is kept in a DataStore and exposed as a flow. Both public flow
 * methods combine caller flows with that flow, so their results update when either side emits.
 * Only ZENMUSE_P1 is handled; other models get NOT_NEEDED or a null distance. Matching stored data
 * is interpolated, or extrapolated by a power law; otherwise a fixed curve is used.
 */
package com.torbenor.core

import android.app.Application
import android.content.Context
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.torbenor.droneinterface.CameraModel
import com.torbenor.libutils.telemetry.logEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlin.math.ln
import kotlin.math.pow

class CameraFocusManager(private val app: Application) {
    /**
     * Preferences file holding the single calibration record, reached through the application
     * context.
     */
    private val Context.dataStore by preferencesDataStore(name = "cameraFocusManager")

    /**
     * The key embeds Double.toString, so 5.0 becomes "ringValue5.0"; stores and loads must use
     * identical doubles.
     */
    private fun ringValueKey(distance: Double) = intPreferencesKey("ringValue$distance")

    /**
     * Only these distances are read back by calibrationDataFlow; ring values stored for any other
     * distance are never loaded.
     */
    val calibrationAltitudes = listOf(5.0, 6.0, 7.0, 8.0)


    companion object {
        private var instance: CameraFocusManager? = null

        // Lazy singleton created under a lock on the companion; the Application from the first
        // call is kept for all later callers.
        fun get(app: Application): CameraFocusManager {
            synchronized(this) {
                if (instance == null) instance = CameraFocusManager(app)
                return instance!!
            }
        }

        private val SERIAL_NUMBER_KEY = stringPreferencesKey("serialNumberKey")
        private val CALIBRATION_FOCAL_KEY = doublePreferencesKey("focalLengthKey")
    }

    fun cameraCalibrationStateFlow(cameraIdentity: Flow<CameraIdentity?>) =
        combine(
            cameraIdentity,
            calibrationDataFlow()
        ) { identity: CameraIdentity?, data: CalibrationData? ->
            when {
                // Checked first, so a null identity or another model is reported as NOT_NEEDED,
                // never as NOT_CALIBRATED.
                !needsCalibration(identity?.cameraModel) ->
                    CameraCalibrationState.NOT_NEEDED

                !isCalibrationValid(calibrationData = data, identity = identity) ->
                    CameraCalibrationState.NOT_CALIBRATED

                else -> CameraCalibrationState.ALREADY_CALIBRATED
            }
        }

    /**
     * Both serial number and focal length must match; null on either side means invalid.
     */
    private fun isCalibrationValid(
        calibrationData: CalibrationData?,
        identity: CameraIdentity?
    ): Boolean = calibrationData != null &&
            identity != null &&
            calibrationData.serialNumber == identity.serialNumber &&
            calibrationData.focalLength == identity.focalLength

    private fun needsCalibration(cameraModel: CameraModel?): Boolean =
        cameraModel == CameraModel.ZENMUSE_P1

    fun getFocusDistanceFlow(
        ringValueFlow: Flow<Int?>,
        serialNumberFlow: Flow<String?>,
        cameraModelFlow: Flow<CameraModel?>
    ): Flow<Double?> {
        return combine(
            ringValueFlow,
            serialNumberFlow,
            cameraModelFlow,
            calibrationDataFlow()
        ) { ringValue, serialNumber, cameraModel, calibrationData ->
            convertToDistance(ringValue, serialNumber, cameraModel, calibrationData)
        }
    }

    private fun convertToDistance(
        ringValue: Int?,
        serialNumber: String?,
        cameraModel: CameraModel?,
        calibrationData: CalibrationData?
    ): Double? {
        // Other models, or a null ring value, return null without logging.
        if (needsCalibration(cameraModel) && ringValue != null) {
            // Calibration data only applies to the camera it was recorded with
            val result = if (calibrationData?.serialNumber == serialNumber &&
                calibrationData != null
            ) {
                interpolateFocusDistance(ringValue, calibrationData)
            } else {
                hardCodedFunction(ringValue)
            }

            // Logs every computed value, including non-finite ones that are dropped below.
            logEvent(
                this,
                "Focus distance",
                "RingValue" to ringValue.toString(),
                "Distance" to result.toString()
            )

            // Infinity or NaN becomes null; for example hardCodedFunction(0) raises 0 to a
            // negative power and gives Infinity.
            if (result.isFinite()) {
                return result
            }
        }
        return null
    }

    /**
     * Entries are sorted by distance, and ring values fall as distance rises. Example: 5.0→120 and
     * 6.0→100 with ring 110 gives 5 + -10 × 1.0 / -20 = 5.5.
     */
    private fun interpolateFocusDistance(ringValue: Int, calibrationData: CalibrationData): Double {
        // Sorting matters because the loop compares each pair of neighbouring distances.
        val sortedDistances = calibrationData.calibrationMap.entries.sortedBy { it.key }
        for (i in sortedDistances.indices.zipWithNext()) {
            val (k1, v1) = sortedDistances[i.first]
            val (k2, v2) = sortedDistances[i.second]
            // The range v2..v1 is empty when ring values rise with distance; a value equal to a
            // shared endpoint matches the earlier pair.
            when (ringValue) {
                in v2..v1 -> {
                    return k1 + (ringValue - v1) * (k2 - k1) / (v2 - v1)
                }
            }
        }

        return extrapolateFocusDistance(ringValue, sortedDistances)
    }

    // Outside the calibrated range, extend the curve through the two nearest calibration points
    private fun extrapolateFocusDistance(
        ringValue: Int,
        sortedDistances: List<Map.Entry<Double, Int>>
    ): Double {
        // A ring value above the first entry lies nearer than the shortest calibrated distance, so
        // the two nearest points are used; otherwise the two farthest.
        val distance = if (ringValue > sortedDistances.first().value) {
            calculateExponent(
                ringValue,
                Pair(sortedDistances[0].key, sortedDistances[0].value),
                Pair(sortedDistances[1].key, sortedDistances[1].value)
            )
        } else {
            calculateExponent(
                ringValue,
                Pair(sortedDistances[sortedDistances.size - 2].key, sortedDistances[sortedDistances.size - 2].value),
                Pair(sortedDistances.last().key, sortedDistances.last().value)
            )
        }

        return distance
    }

    // Power law distance = c * ringValue^exponent fitted through both points
    private fun calculateExponent(
        ringValue: Int,
        lower: Pair<Double, Int>,
        upper: Pair<Double, Int>
    ): Double {
        val (lowerKey, lowerValue) = lower
        val (upperKey, upperValue) = upper
        // Example: points (5.0, 120) and (6.0, 100) give ln(1.2) / ln(100/120) = -1.0, so ring 150
        // yields 5 / 120^-1 × 150^-1 = 4.0.
        val exponent =
            (ln(upperKey) - ln(lowerKey)) / (ln(upperValue.toDouble()) - ln(lowerValue.toDouble()))
        return lowerKey / lowerValue.toDouble().pow(exponent) * ringValue.toDouble().pow(exponent)
    }

    // Fallback curve used when no matching calibration is stored
    private fun hardCodedFunction(ringValue: Int): Double = 970725416835746.0 * ringValue.toDouble().pow(-4.998)

    private fun calibrationDataFlow(): Flow<CalibrationData?> =
        app.applicationContext.dataStore.data.map {
            val serialNumber = it[SERIAL_NUMBER_KEY]
            val calibrationFocal = it[CALIBRATION_FOCAL_KEY]

            // Without both the serial number and the focal length no record is emitted.
            if (serialNumber != null && calibrationFocal != null) {
                // Missing ring keys are dropped, so the map may hold fewer than four entries or
                // none.
                val calibrationMap = calibrationAltitudes
                    .associateWith { distance -> it[ringValueKey(distance)] }
                    .filterValues { ringValue -> ringValue != null }
                    .mapValues { it.value!! }

                CalibrationData(
                    serialNumber = serialNumber,
                    focalLength = calibrationFocal,
                    calibrationMap = calibrationMap
                )
            } else {
                null
            }
        }

    suspend fun storeCalibrationData(data: CalibrationData) {
        // Keys are only overwritten, never removed, so ring values from an earlier calibration
        // stay at distances absent from data.
        app.applicationContext.dataStore.edit { prefs ->
            prefs[SERIAL_NUMBER_KEY] = data.serialNumber
            prefs[CALIBRATION_FOCAL_KEY] = data.focalLength

            data.calibrationMap.forEach { (distance, ringValue) ->
                prefs[ringValueKey(distance)] = ringValue
            }
        }
    }
}
