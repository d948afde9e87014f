/*
 * Draws a one-dp distance progress bar with a label above it that shows the remaining meters and
 * slides along with the fill. ProgressBar turns the percentage into a 0 to 1 fraction and animates
 * it over one second. That animated value drives both the canvas fill drawn by drawProgressBar and
 * the horizontal position of ProgressText. The fill is drawn only when progress is non-null, and
 * the label only when distanceRemaining is non-null.
 */
package com.torbenor.dronoblade_android.live_view_screen

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torbenor.libutils.format
import kotlin.ranges.coerceIn

@Composable
fun ProgressBar(progress: DistanceProgress?) {
    val distanceRemaining = progress?.distanceRemaining
    // A null, NaN, zero or negative percentage becomes 0.1, which gives a fraction of 0.001 so a
    // sliver still shows. A value of 50.0 becomes 0.5.
    val percentage = progress?.distancePercentage.let {
        if (it != null) {
            val percentage = if(it <= 0.0 || it.isNaN()) 0.1 else it
            // Normalizing percentage for visual representation
            percentage / 100
        } else {
            0.1 / 100
        }
    }

    // Each new target is reached linearly in 1000 ms from the value shown at that moment, so a
    // jump from 0.2 to 0.5 moves smoothly instead of snapping.
    val animatedPercentage = animateFloatAsState(
        targetValue = percentage.toFloat() ,
        animationSpec = tween(durationMillis = 1000, easing = LinearEasing),
        label = "percentage"
    )
    val height = 1.dp

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Progress Text
        if (distanceRemaining != null) {
            ProgressText(animatedPercentage.value, distanceRemaining)
        }

        // Progress Bar
        Canvas(
            modifier = Modifier
                .height(height)
                .fillMaxWidth()
                .background(Color.Black),
            onDraw = {
                progress?.let {
                    // Reading the animated value inside onDraw makes the canvas redraw on every
                    // animation frame.
                    drawProgressBar(animatedPercentage.value, height)
                }
            }
        )
    }
}

/**
 * The fill's width is the canvas width times the fraction. The 3 dp dot is centred vertically on
 * the 1 dp bar at the fill's end, so it extends above and below the bar.
 */
private fun DrawScope.drawProgressBar(
    animatedPercentage : Float,
    height: Dp
) {
// Progress Bar
    drawRect(
        color = Color.Green,
        topLeft = Offset(0f, 0f),
        size = Size(size.width * animatedPercentage, height.toPx())
    )

    // Dot at the end
    drawCircle(
        color = Color.Green,
        radius = 3.dp.toPx(),
        center = Offset(size.width * animatedPercentage, height.toPx() / 2)
    )
}

@Composable
fun ProgressText(animatedPercentage: Float, distanceRemaining: Double) {
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp.dp
    val width = 50.dp
    val text = "${format(distanceRemaining, 1)} m"

    Text(
        text = text,
        modifier = Modifier
            .wrapContentSize(align = Alignment.TopStart, unbounded = true)
            .width(width)
            .offset {
                // The offset uses the screen width, not the canvas width. For example, with a 400
                // dp screen and a fraction of 0.5, 400 × 0.5 − 25 gives 175 dp. That value is
                // clamped to between 2 dp and 400 − 50 − 2 = 348 dp, so the 50 dp label never
                // leaves the screen.
                val offset = screenWidth * animatedPercentage - width / 2
                val endOffset = screenWidth - width - 2.dp
                val start = 2.dp
                val calculatedOffset = offset.coerceIn(start, endOffset)
                // The vertical offset is 2 pixels, not 2 dp.
                IntOffset(calculatedOffset.roundToPx(), 2)
            }
            .background(
                color = Color.Gray.copy(alpha = 0.5f),
                shape = RoundedCornerShape(4.dp)
            )
            .padding(3.dp),
        color = Color.Black,
        fontSize = 12.sp
    )

}

// Previews
@Composable
@UiModePreviews
fun ProgressBar_Preview(){
    ProgressBar(DistanceProgress(860.0,50.0))
}
