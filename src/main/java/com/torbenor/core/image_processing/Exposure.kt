package com.torbenor.core.image_processing

/**
 * Luma level, from 0 to 255, of the segmented area.
 */
data class Exposure(val exposure: Double)
