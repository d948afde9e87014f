package com.torbenor.core.image_processing

import android.graphics.Color
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Histogram of the luma levels inside each segmentation mask, in as many bins as HistogramFlow's
 * frame histogram so both draw on one scale; null without a segmentation or a segmented pixel.
 */
class HistogramSegmentationFlow(
    segmentationFlow: Flow<Segmentation?>,
    scope: CoroutineScope
) : Flow<Histogram?> {
    private val stateFlow: StateFlow<Histogram?> = segmentationFlow
        .map { it?.let { segmentation -> histogram(segmentation) } }
        .flowOn(Dispatchers.Default)
        .stateIn(scope, SharingStarted.Eagerly, null)

    override suspend fun collect(collector: FlowCollector<Histogram?>) {
        stateFlow.collect(collector)
    }

    companion object {
        const val BINS = 85

        private fun histogram(segmentation: Segmentation): Histogram? {
            val mask = segmentation.mask
            val pixels = IntArray(mask.width * mask.height)
            mask.getPixels(pixels, 0, mask.width, 0, 0, mask.width, mask.height)
            // ModelONNX keeps the frame's luma in the red channel of segmented pixels.
            val levels = pixels.filter { Color.alpha(it) != 0 }.map { Color.red(it) }
            if (levels.isEmpty()) return null
            val freqs = MutableList(BINS) { 0.0 }
            levels.forEach { freqs[it * BINS / 256] += 1.0 / levels.size }
            return Histogram(freqs)
        }
    }
}
