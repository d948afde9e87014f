package com.torbenor.core.image_processing

import android.graphics.Bitmap

/**
 * A model's result for one frame: its score and the mask of the segmented area.
 */
data class Segmentation(val score: Double, val mask: Bitmap)
