/*
 * Draws an indeterminate spinner of five dots that circle a square area and shrink from the
 * leading dot to the last. rememberDotAnimations owns one angle state per dot and runs each
 * through its own infinitely repeating animation, started 100 ms apart so the dots trail each
 * other. Dots reads those same states in two places: its measure policy turns each angle into a
 * position on a circle during placement, and each dot's graphics layer turns it into an alpha. A
 * state's index must match its child's index, because both sides look up the list by the index
 * from repeat(NumDots).
 */
package com.torbenor.dronoblade_android.live_view_screen.camera_calibration_panel

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlinx.coroutines.launch

/**
 * An animated circular progress indicator made of dots moving around a circle.
 *
 * This should be used when you don't have known progress information. It moves and
 * scales to the area available based on the size of the container.
 *
 * @param modifier The modifier to be applied to the composable. This should always have a size
 * modifier set so that we know what area we have to draw the indicator.
 * @param color The color of the dots.
 */
@Composable
fun ProgressIndicator(
    modifier: Modifier = Modifier,
    color: Color = Color.White
) {
    val animationValues = rememberDotAnimations()
    Box(modifier, contentAlignment = Alignment.TopStart) {
        Dots(animationValues, color)
    }
}

@Composable
private fun Dots(animationValues: List<MutableState<Float>>, color: Color) {
    // Keyed on the remembered list, so the policy is built once per indicator; reading the angles
    // inside the placement block means each animation frame reruns only placement, not
    // measurement.
    val layoutModifier = remember(animationValues) {
        object : MeasurePolicy {
            override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
                // Minimum constraints are dropped so each dot keeps its required size instead of
                // being stretched to a parent's minimum.
                val placeables = measurables.map { it.measure(constraints.copy(minHeight = 0, minWidth = 0)) }
                return layout(constraints.maxWidth, constraints.maxHeight) {
                    // The radius is half the smaller side, for example 20 px for a 48x40 px area.
                    val deltaRadius = min(constraints.maxWidth, constraints.maxHeight) / 2f

                    placeables.forEachIndexed { index, placeable ->
                        val animationAngle = animationValues[index].value
                        // Angle 0 places the dot's top-left corner at (r, 0), the top centre;
                        // because y grows downward the dot moves clockwise, reaching (2r, r) at
                        // π/2.
                        val xPosition = deltaRadius + deltaRadius * sin(animationAngle)
                        val yPosition = deltaRadius - deltaRadius * cos(animationAngle)

                        placeable.placeRelative(x = xPosition.roundToInt(), y = yPosition.roundToInt())
                    }
                }
            }
        }
    }
    // Each dot is 6% of 7 dp smaller per index (0.3 / 5), giving 7, 6.58, 6.16, 5.74 and 5.32 dp.
    Layout(content = {
        val itemsSizeDiff = DotsSizeDiff / NumDots
        repeat(NumDots) { index ->
            Dot(
                color = color,
                modifier = Modifier
                    .requiredSize((MainDotSize * (1f - itemsSizeDiff * index)))
                    .graphicsLayer {
                        // Reading the angle inside the layer block updates only the alpha, without
                        // recomposing the dot.
                        this.alpha = getAlphaFromRadians(animationValues[index].value)
                    }
            )
        }
    }, measurePolicy = layoutModifier)
}

@Composable
private fun Dot(color: Color, modifier: Modifier = Modifier) {
    Box(modifier.clip(CircleShape).background(color))
}

@Composable
private fun rememberDotAnimations(): List<MutableState<Float>> {
    // Holds one state per dot, all starting at angle 0, and keeps the list across recompositions.
    val animatedValues = remember {
        ArrayList<MutableState<Float>>(NumDots).apply {
            repeat(NumDots) {
                add(mutableStateOf(0f))
            }
        }
    }
    // Keyed on Unit, so the animations start once and are cancelled when the indicator leaves
    // composition.
    LaunchedEffect(Unit) {
        animatedValues.forEachIndexed { index, state ->
            launch {
                // The start offset of 100 ms times index delays dot 4 by 400 ms, which produces
                // the trailing tail.
                animate(
                    initialValue = 0f,
                    targetValue = AnimationEndAngle,
                    animationSpec = infiniteRepeatable(
                        animation = keyframes {
                            // With 200 ms segments, the first quarter turn takes 400 ms and the
                            // middle quarters 200 ms each. The last quarter takes 400 ms, ending
                            // the turn at 1200 ms. The dot then rests at 2π, which is the top
                            // again, until 2000 ms, so the restart from 0 shows no jump.
                            durationMillis = AnimationDuration
                            0f at 0
                            PiOverTwo at AnimationSegment * 2
                            Pi at AnimationSegment * 3
                            ThreePiOverTwo at AnimationSegment * 4
                            AnimationEndAngle at AnimationSegment * 6
                        },
                        repeatMode = RepeatMode.Restart,
                        initialStartOffset = StartOffset(100 * index)
                    )
                ) { value, _ ->
                    state.value = value
                }
            }
        }
    }
    return animatedValues
}

// Full turn fades back in: alpha is 1 at 0 and 2π, 0.5 at π.
private fun getAlphaFromRadians(alphaFromRadians: Float): Float =
    0.5f + abs((alphaFromRadians / (2 * PI)).toFloat() - 0.5f)

private const val AnimationDuration = 2000
/**
 * Splits the cycle into 200 ms steps used as keyframe times.
 */
private const val AnimationSegment = AnimationDuration / 10
private const val NumDots = 5
private val MainDotSize = 7.dp
/**
 * The total shrink fraction, spread evenly over NumDots dots.
 */
private const val DotsSizeDiff = 0.3f
private const val PiOverTwo = 1.5707964f
private const val Pi = 3.1415927f
private const val ThreePiOverTwo = 4.712389f
private const val AnimationEndAngle = 6.2831855f
