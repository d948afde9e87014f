package com.torbenor.core.image_processing

/**
 * Frequencies of luma levels, bin 0 darkest, spread evenly over 0..255.
 */
data class Histogram(val values: List<Double>)

/**
 * The mean luma level, on the 0..255 scale, taking each bin at its middle.
 */
fun Histogram.toExposure(): Exposure =
    Exposure(values.withIndex().sumOf { (bin, freq) -> freq * (bin + 0.5) * 256 / values.size } / values.sum())
