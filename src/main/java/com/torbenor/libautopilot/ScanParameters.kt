package com.torbenor.libautopilot

/**
 * Controls the accuracy of the visual inspection.
 */
internal class ScanParameters(
    /**
     * Distance between two consecutive pictures.
     */
    val distanceBetweenPictures: Double,
    /**
     * Angle between two consecutive pictures.
     */
    val angleBetweenPictures: Double
)
