/*
 * Plain holder for a serial number, a focal length and a calibration map, which is empty by
 * default.
 */
package com.torbenor.core

class CalibrationData(
    val serialNumber: String,
    val focalLength: Double,
    val calibrationMap: Map<Double, Int> = mapOf()
)
