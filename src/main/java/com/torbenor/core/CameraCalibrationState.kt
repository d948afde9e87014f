/*
 * Three-valued calibration status: done, still missing or not needed.
 */
package com.torbenor.core

enum class CameraCalibrationState{
    ALREADY_CALIBRATED,
    NOT_CALIBRATED,
    NOT_NEEDED
}
