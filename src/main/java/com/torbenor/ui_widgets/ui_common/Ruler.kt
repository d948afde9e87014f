/*
 * Draws horizontal and vertical rulers on a Compose Canvas, showing a window `width` units wide
 * centered on a value, with ticks at every multiple of `graduation` inside it. Each ruler
 * composable stores its laid-out size in state through onGloballyPositioned. Its draw function
 * reads that size, gets tick values from graduations and turns values into pixels with mapValue.
 * The horizontal ruler also draws a marble that fades near the edges. DoubleTapBox shows the value
 * as text and bumps the font size on each double tap.
 */
package com.torbenor.ui_widgets.ui_common

import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.keyframes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torbenor.libutils.format
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * These three sizes are in raw pixels, not dp.
 */
private const val defaultOutlineWidth = 2f
private const val rulerLineWidth = 2f
private const val rulerWidth = 40f

/**
 * Ruler with a ball showing center value
 * @param center center of the ruler. Set to null when unspecified
 **/

@Composable
fun HorizontalRuler(
    center: Double?,
    marblePosition: Double?,
    graduation: Double = 10.0,
    onDoubleTap: () -> Unit,
    width: Double = 90.0,
    modifier: Modifier = Modifier) {
    // Starts at zero, so the first frame maps every value onto a zero-length ruler until layout
    // reports the real size and triggers a redraw.
    var rulerSize by remember { mutableStateOf(IntSize.Zero) }

    // Dividing the pixel constant rulerWidth by density gives a Canvas exactly 40 px tall, which
    // matches the pixel coordinates used in drawHorizontalRuler.
    val density = LocalContext.current.resources.displayMetrics.density

    Column(modifier = modifier
        .padding(10.dp)
        .onGloballyPositioned { rulerSize = it.size }, horizontalAlignment = Alignment.CenterHorizontally) {
        if(center != null) {
            Box {
                // The box is moved 25dp down, over the ruler, while DoubleTapBox shifts the text
                // back up by the same amount. The tap target grows downward and the label stays in
                // place.
                DoubleTapBox(
                    center,
                    Pair(0.dp, 25.dp),
                    modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 2.dp),
                    onDoubleTap,
                )
            }
        }

        Canvas(
            Modifier
                .height((rulerWidth / density).dp)
                .fillMaxWidth()
                .background(Color.Transparent)) {
            drawHorizontalRuler(rulerWidth, rulerLineWidth, center, graduation, width, marblePosition, rulerSize)
        }
    }

}

/**
 * Draws the baseline along the bottom, ticks in the upper half and a center marker from the top.
 * Values in [center - width/2, center + width/2] map linearly onto [0, rulerSize.width]. For
 * example, with center 12, width 90 and 900 px, the window is -33..57 and tick 0 lands at 33/90 ×
 * 900 = 330 px.
 */
private fun DrawScope.drawHorizontalRuler(rulerHeight: Float, lineWidth: Float, center: Double?, graduation: Double, width: Double, marblePosition: Double?, rulerSize: IntSize) {
    val rulerLength = rulerSize.width.toFloat()

    drawOutlinedRect(Color.White, Offset(0f, rulerHeight - lineWidth), Size(rulerLength, lineWidth))

    if (center != null) {
        val visibleGraduations = graduations(center, graduation, width)

        val widthDegree = width / 2
        val fromMin = center - widthDegree
        val fromMax = center + widthDegree

        // Draw a mark for each graduation within the range
        visibleGraduations.forEach { value ->
            val position = mapValue(value, fromMin, fromMax, 0.0, rulerSize.width.toDouble()).toFloat()

            // With the default sizes, the tick top is 40/2 - 2 - 2 = 16 and its height is 20. It
            // ends at 36, just above the baseline at 38.
            drawOutlinedRect(
                Color.White,
                Offset(position, rulerHeight / 2 - lineWidth - 2),
                size = Size(lineWidth, rulerHeight / 2)
            )
        }

        // The center always maps to relative position 0.5, so this is half the ruler width. The 4
        // px marker starts there rather than being centered on it.
        val centerPosition = mapValue(center, fromMin, fromMax, 0.0, rulerSize.width.toDouble()).toFloat()

        drawOutlinedRect(Color.White, Offset(centerPosition, 0f), Size(2 * lineWidth, rulerHeight - lineWidth - 2))

        if (marblePosition != null) {
            // Despite the name, this is a pixel x coordinate, not degrees. insideBox includes both
            // edges.
            val marblePositionDegree = mapValue(marblePosition, fromMin, fromMax, 0.0, rulerSize.width.toDouble())
            val insideBox = 0 <= marblePositionDegree && marblePositionDegree <= rulerSize.width

            val opacity = marbleOpacity(rulerSize.width, marblePositionDegree)
            if (insideBox) {
                // A radius-12 black circle under a radius-10 colored one leaves a 2 px dark ring.
                // Both circles sit on the baseline and share the fade opacity.
                this.drawCircle(Color.Black, 12f, Offset(marblePositionDegree.toFloat(), rulerHeight - lineWidth), opacity)
                this.drawCircle(Color(0xFFCFA53B), 10f, Offset(marblePositionDegree.toFloat(), rulerHeight - lineWidth), opacity)
            }
        }
    }
}

/**
 * Vertical ruler centered on a value
 * @param value center of the ruler. Set to null when unspecified
 * @param onDoubleTap callback to be triggered when double tapping the ruler
 * */
@Composable
fun VerticalRuler(
    value: Double?,
    graduation: Double = 10.0,
    width: Double = 90.0,
    onDoubleTap: () -> Unit = {},
    modifier: Modifier = Modifier) {
    // Same size tracking as in HorizontalRuler, with the height used as the ruler length here.
    var rulerSize by remember { mutableStateOf(IntSize.Zero) }

    val density = LocalContext.current.resources.displayMetrics.density

    Row(modifier = modifier
        .padding(10.dp)
        .onGloballyPositioned { rulerSize = it.size },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {
        Canvas(
            Modifier
                .fillMaxHeight()
                .width((rulerWidth / density).dp)
                .background(Color.Transparent)) {
            drawVerticalRuler(
                value,
                graduation,
                width,
                rulerSize = rulerSize)
        }
        Spacer(modifier = Modifier.width(5.dp))

        if(value != null) {

            Box {
                // The box is moved 25dp left, over the ruler, and the text is moved back right, so
                // only the tap area widens.
                DoubleTapBox(
                    value,
                    Pair((-25).dp, 0.dp),
                    modifier = Modifier.align(Alignment.CenterStart).padding(start = 2.dp),
                    onDoubleTap)
            }
        }
    }
}

/**
 * The value text sits in a 100×50 dp tap area. A double tap calls the callback and then plays a
 * short font-size bump on the text.
 */
@Composable
fun DoubleTapBox(value: Double, offset: Pair<Dp, Dp>, modifier: Modifier, onDoubleTap: () -> Unit) {
    // The run lasts 200 ms and ends on the same value it starts from. animateTo(16) therefore
    // finishes without a jump.
    val keyframesSpec = keyframes<Int> {
        durationMillis = 200
        16 at 0 with LinearOutSlowInEasing // for 0-15 ms
        20 at 15 with FastOutLinearInEasing // for 15-75 ms
        24 at 75 // for 75-150 ms
        16 at 150 // for 150-200 ms
    }

    // Each double tap runs the keyframes. A run starts and ends at 16 sp, and the keyframes only
    // shape the bump in between.
    val size = remember { Animatable(16, Int.VectorConverter) }
    val scope = rememberCoroutineScope()
    // pointerInput(Unit) never restarts on recomposition, so the gesture block reads the callback
    // through this state to always call the newest one.
    val currentOnDoubleTap by rememberUpdatedState(onDoubleTap)

    val boxModifier = Modifier
        .width(100.dp)
        .height(50.dp)
        .offset(offset.first, offset.second)
        .pointerInput(Unit) {
            // A new double tap calls animateTo again on the same Animatable, which cancels a bump
            // still running and restarts it.
            detectTapGestures(onDoubleTap = {
                currentOnDoubleTap()
                scope.launch { size.animateTo(16, keyframesSpec) }
            })
        }

    Box(modifier = boxModifier) {
        // The font size is read from the Animatable on each recomposition, so the text follows the
        // keyframes. The caller's modifier gets the opposite of the box offset.
        OutlinedText(
            text = "${format(value, 1)}°",
            modifier = modifier.offset(-offset.first, -offset.second),
            fontSize = size.value.sp,
            textAlign = TextAlign.Center,
        )
    }
}


/**
 * Opacity is 1 in the middle and falls linearly to 0 within 20 px of either edge. With width 900,
 * position 10 gives 0.5, position 890 gives 0.5 and position -5 gives 0 after clamping. When the
 * view is under 40 px wide, the left-edge check wins.
 */
fun marbleOpacity(viewSizeWidth: Int, newMarblePosition: Double): Float {
    val remainingWidth = viewSizeWidth - newMarblePosition

    @Suppress("NAME_SHADOWING")
    val newMarblePosition = when {
        newMarblePosition < 20 -> newMarblePosition / 20
        remainingWidth < 20 -> remainingWidth / 20
        else -> 1.0
    }

    return newMarblePosition.toFloat().coerceIn(0f, 1f)
}

/**
 * The ruler line runs along the left edge, with 20 px ticks from x = 4. The target range is
 * reversed (rulerLength to 0), so larger values sit higher. With value 0, width 90 and 600 px,
 * tick 10 maps to 600 - 600 × 55/90 ≈ 233 px.
 */
private fun DrawScope.drawVerticalRuler(center: Double?, graduation: Double, width: Double, rulerSize: IntSize) {

    val rulerLength = rulerSize.height.toDouble()

    this.drawOutlinedRect(Color.White, Offset(0f, 0f), Size(rulerLineWidth, rulerLength.toFloat()))

    if (center != null) {
        val visibleGraduations = graduations(center, graduation, width)

        val widthDegree = width / 2
        val fromMin = center - widthDegree
        val fromMax = center + widthDegree

        // Draw a mark for each graduation within the range
        visibleGraduations.forEach { value ->
            val position = mapValue(value, fromMin, fromMax, rulerLength, 0.0).toFloat()

            this.drawOutlinedRect(
                Color.White,
                Offset(4f, position),
                size = Size(20f,
                    rulerLineWidth)
            )
        }

        // As in the horizontal case, this always lands at half the height.
        val centerPosition = mapValue(center, fromMin, fromMax, rulerLength, 0.0).toFloat()

        this.drawOutlinedRect(Color.White, Offset(4f, centerPosition), Size(40f, 4f))
    }
}

@Preview
@Composable
fun HorizontalRuler_Preview() {
    val center = remember { mutableStateOf(12.0) }
    val marblePosition = remember { mutableStateOf(5.0) }

    // The marble rises 0.25 per step against 0.1 for the center. It starts 7 units left of center,
    // drifts right, fades near the right edge and then stops being drawn.
    LaunchedEffect(true) {
        while (true) {
            center.value += 0.1
            marblePosition.value += 0.25
            delay(10)
        }
    }

    HorizontalRuler(center.value, marblePosition.value, onDoubleTap = {}, width = 100.0)
}

@Preview
@Composable
fun VerticalRuler_Preview() {
    val value = remember { mutableStateOf(-0.01) }

    LaunchedEffect(true) {
        // The value keeps rising, so the window moves upward and the ticks scroll down.
        while (true) {
            value.value += 0.1
            delay(10)
        }
    }

    VerticalRuler(value.value)
}

/**
 * Linear interpolation with no clamping, so x outside the source range extrapolates past toMin or
 * toMax. For example, mapValue(0, -33, 57, 0, 900) = 330. A source range of zero width divides by
 * zero and yields Infinity or NaN, as Double division does.
 */
fun mapValue(x: Double, fromMin: Double, fromMax: Double, toMin: Double, toMax: Double): Double {
    // Calculate the relative position of value within the original range
    val relativePosition = (x - fromMin) / (fromMax - fromMin)

    // Map the relative position onto the new range
    return toMin + (toMax - toMin) * relativePosition
}

/**
 * The outline reaches outlineWidth past every side and is drawn first, so it shows as a border.
 * For example, a 2×20 rect at (x, 16) gets a 6×24 outline at (x-2, 14).
 */
fun DrawScope.drawOutlinedRect(
    color: Color,
    topLeft: Offset,
    size: Size,
    outlineWidth: Float = defaultOutlineWidth,
    outlineColor: Color = Color.Black
) {
    // Draw black outline slightly larger than the main rectangle
    drawRect(
        color = outlineColor,
        topLeft = topLeft - Offset(outlineWidth, outlineWidth),
        size = Size(size.width + 2 * outlineWidth, size.height + 2 * outlineWidth)
    )

    // Draw the main rectangle on top
    drawRect(
        color = color,
        topLeft = topLeft,
        size = size
    )
}

/**
 * Rounding the start up and the end down keeps only the multiples inside the inclusive window.
 * Value 12, graduation 10 and width 90 give start ceil(-3.3) = -3 and end floor(5.7) = 5, which is
 * -30..50, nine ticks. When no multiple fits, start exceeds end and the list is empty.
 */
fun graduations(value: Double, graduation: Double = 10.0, width: Double = 90.0): List<Double> {
    val widthDegree = width / 2
    val start = ((value - widthDegree) / graduation).ceil()
    val end = ((value + widthDegree) / graduation).floor()

    // Every multiple of the graduation within the range
    return (start..end).map { i ->
        i * graduation
    }
}

/**
 * Double.toInt saturates out-of-range values to the Int limits and turns NaN into 0.
 */
fun Double.ceil(): Int = kotlin.math.ceil(this).toInt()

fun Double.floor(): Int = kotlin.math.floor(this).toInt()
