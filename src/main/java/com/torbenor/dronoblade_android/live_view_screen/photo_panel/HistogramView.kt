/*
 * Draws an exposure histogram on a Canvas, with axes, a green band and a red marker at the
 * calculated exposure. When a segmentation histogram is given, the full histogram is drawn faintly
 * and the segmentation is drawn over it in dotColor. The green band starts at one third of the
 * width and spans half of it, ending at five sixths. drawHistogram scales each series to its own
 * maximum and joins the points with lines, and dotPosition maps each value to a point on the
 * canvas.
 */
package com.torbenor.dronoblade_android.live_view_screen.photo_panel

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.torbenor.core.image_processing.Exposure
import com.torbenor.core.image_processing.Histogram

@Composable
fun HistogramView(
    histogram: Histogram?,
    histogramSegmentation: Histogram? = null,
    exposureCalculated: Exposure?,
    modifier: Modifier = Modifier,
    dotColor: Color = Color.Black,
) {
    val points = histogram?.values
    val maybe_segmentation = histogramSegmentation?.values
    // with a segmentation overlay the full histogram is drawn faintly behind it
    val histogramColor = if (maybe_segmentation != null) Color.Black.copy(alpha = 0.1f) else dotColor
    // Keying remember on these inputs keeps the same onDraw lambda across recompositions, so
    // Canvas only gets a new draw block when one of them changes.
    Canvas(
        modifier = modifier,
        onDraw = remember<DrawScope.() -> Unit>(
            points,
            dotColor,
            histogramColor,
            maybe_segmentation,
            exposureCalculated
        ) {
            { // "draw()" function of Canvas
                // horizontal line
                drawLine(
                    color = dotColor,
                    start = Offset(0f, size.height - 2f),
                    end = Offset(size.width, size.height - 2f),
                    strokeWidth = 1f,
                )

                // vertical line
                drawLine(
                    color = dotColor,
                    start = Offset(2f, size.height),
                    end = Offset(2f, 0f),
                    strokeWidth = 1f,
                )

                // green zone
                drawRect(
                    color = Color.Green.copy(alpha = 0.2f),
                    topLeft = Offset(size.width / 3, 0f),
                    size = Size(size.width / 2, size.height)
                )

                // left border O line
                drawLine(
                    color = Color.Black.copy(alpha = 1.0f),
                    start = Offset(size.width / 3, size.height),
                    end = Offset(size.width / 3, 0f),
                    strokeWidth = 2f,
                )

                // right border O line
                drawLine(
                    color = Color.Black.copy(alpha = 1.0f),
                    start = Offset(size.width / 3 + size.width / 2, size.height),
                    end = Offset(size.width / 3 + size.width / 2, 0f),
                    strokeWidth = 2f,
                )

                // The full histogram is drawn before the segmentation, so the overlay lies on top
                // of the faint background.
                if (points != null) {
                    drawHistogram(points, histogramColor)
                }
                if (maybe_segmentation != null) {
                    drawHistogram(maybe_segmentation, dotColor)
                }

                // Exposure is read on a 0–255 scale, so 212 on a 100 px wide canvas puts the line
                // at about 83.1 px, just inside the band's right border at about 83.3 px.
                if (exposureCalculated != null) {
                    drawLine(
                        color = Color.Red.copy(alpha = 1.0f),
                        start = Offset(
                            exposureCalculated.exposure.toFloat() / 255 * size.width,
                            size.height
                        ),
                        end = Offset(
                            exposureCalculated.exposure.toFloat() / 255 * size.width,
                            0f
                        ),
                        strokeWidth = 2f,
                    )
                }
            }
        }
    )
}

/**
 * Each series is scaled only to its own maximum, so two series drawn together share no common
 * vertical scale; values must be non-empty, because max() throws on an empty list.
 */
private fun DrawScope.drawHistogram(values: List<Double>, color: Color) {
    val maxval = values.max()
    // windowed(2) yields n−1 consecutive pairs, and index is the left value's position, so each
    // segment joins dot index to dot index+1.
    values.windowed(2).forEachIndexed { index, pp: List<Double> ->
        val start = dotPosition(index, pp[0], values, maxval, size)
        val end = dotPosition(index + 1, pp[1], values, maxval, size)
        drawLine(
            color = color,
            start = start,
            end = end,
            strokeWidth = 4f,
        )
    }
    // Dots are drawn after the lines, so they cover the segment ends.
    values.forEachIndexed { index, value ->
        drawCircle(
            color = color,
            radius = 3f,
            center = dotPosition(index, value, values, maxval, size)
        )
    }
}

// centre of the index-th segment horizontally, scaled so that maxExposure reaches the top
private fun dotPosition(
    index: Int,
    exposure: Double,
    exposures: List<Double>,
    maxExposure: Double,
    size: Size,
): Offset {
    // With 64 values on a 100 px width, each slot is 1.5625 px, so index 0 lands at about 0.78 px
    // and index 63 at about 99.2 px; a value equal to the maximum sits at y 0 (the top) and a zero
    // sits at the bottom.
    val segment_width = 1.0 / exposures.size
    val position_x = (segment_width / 2 + index * segment_width) * size.width
    val position_y = (1.0 - exposure / maxExposure) * size.height
    return Offset(position_x.toFloat(), position_y.toFloat())
}

@Preview
@Composable
fun HistogramView_Preview() {
    // The preview uses two random 64-value series in [0, 0.25) and an exposure of 212 on a 100×60
    // dp canvas.
    HistogramView(
        Histogram(List(64) { Math.random() * 64 / 256 }),
        Histogram(List(64) { Math.random() * 64 / 256 }),
        exposureCalculated = Exposure(212.0),
        modifier = Modifier.size(100.dp, 60.dp)
    )
}
