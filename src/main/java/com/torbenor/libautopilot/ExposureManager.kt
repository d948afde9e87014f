package com.torbenor.libautopilot

import com.torbenor.droneinterface.ExposureParameters

/**
 * In each row, first times third over second squared rises row by row, from about 0.00049 to 0.2.
 */
val ZenmuseP1ExposureSettings = listOf(
    ExposureParameters(0.0004, 9.0, 100),
    ExposureParameters(0.0004, 10.0, 200),
    ExposureParameters(0.0004, 11.0, 400),
    ExposureParameters(0.0004, 9.0, 400),
    ExposureParameters(0.0005, 8.0, 400),
    ExposureParameters(0.0005, 9.0, 800),
    ExposureParameters(0.0006666666666666666, 8.0, 800),
    ExposureParameters(0.0008, 7.1, 800),
    ExposureParameters(0.001, 6.3, 800),
    ExposureParameters(0.0008, 6.3, 1600),
    ExposureParameters(0.001, 5.6, 1600),
    ExposureParameters(0.00125, 5.0, 1600),
    ExposureParameters(0.00125, 4.0, 1600),
    ExposureParameters(0.002, 4.0, 1600),
)

/**
 * The same rule holds here, from about 0.00039 to 0.195.
 */
val Mavic3ExposureSettings = listOf(
    ExposureParameters(0.00015625, 6.3, 100),
    ExposureParameters(0.0002, 6.3, 100),
    ExposureParameters(0.0003125, 6.3, 100),
    ExposureParameters(0.0004, 5.6, 100),
    ExposureParameters(0.000625, 5.6, 100),
    ExposureParameters(0.000625, 6.3, 200),
    ExposureParameters(0.0008, 5.6, 200),
    ExposureParameters(0.0008, 6.3, 400),
    ExposureParameters(0.001, 5.6, 400),
    ExposureParameters(0.001, 4.5, 400),
    ExposureParameters(0.00125, 4.0, 400),
    ExposureParameters(0.00125, 4.5, 800),
    ExposureParameters(0.00125, 3.5, 800),
    ExposureParameters(0.00125, 4.0, 1600),
    ExposureParameters(0.00125, 3.2, 1600),
)

/**
 * The second value is fixed, so first times third alone rises, from 0.0125 to 1.6.
 */
val Mavic3TExposureSettings = listOf(
    ExposureParameters(0.000125, 2.8, 100),
    ExposureParameters(0.00015625, 2.8, 100),
    ExposureParameters(0.00025, 2.8, 100),
    ExposureParameters(0.0004, 2.8, 100),
    ExposureParameters(0.0003125, 2.8, 200),
    ExposureParameters(0.0005, 2.8, 200),
    ExposureParameters(0.0008, 2.8, 200),
    ExposureParameters(0.000625, 2.8, 400),
    ExposureParameters(0.001, 2.8, 400),
    ExposureParameters(0.0008, 2.8, 800),
    ExposureParameters(0.00125, 2.8, 800),
    ExposureParameters(0.001, 2.8, 1600),
)

/**
 * This is the Mavic 3 list itself, so any edit there applies here too.
 */
val M4EExposureSettings = Mavic3ExposureSettings

/**
 * These are the Mavic 3T rows with the second value 1.7 instead of 2.8.
 */
val M4TExposureSettings = listOf(
    ExposureParameters(0.000125, 1.7, 100),
    ExposureParameters(0.00015625, 1.7, 100),
    ExposureParameters(0.00025, 1.7, 100),
    ExposureParameters(0.0004, 1.7, 100),
    ExposureParameters(0.0003125, 1.7, 200),
    ExposureParameters(0.0005, 1.7, 200),
    ExposureParameters(0.0008, 1.7, 200),
    ExposureParameters(0.000625, 1.7, 400),
    ExposureParameters(0.001, 1.7, 400),
    ExposureParameters(0.0008, 1.7, 800),
    ExposureParameters(0.00125, 1.7, 800),
    ExposureParameters(0.001, 1.7, 1600),
)

/**
 * An alias of the Mavic 3T list, so both change together.
 */
val ZenmuseH30TExposureSettings = Mavic3TExposureSettings
