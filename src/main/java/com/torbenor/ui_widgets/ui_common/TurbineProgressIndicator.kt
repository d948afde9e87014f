/*
 * Draws an animated wind-turbine loading indicator with Compose: a grey tower rectangle and three
 * oval blades that spin around a shared centre. The top-level composable owns an infinite
 * transition angle and passes it to Blades, which rotates one square box holding all three blades.
 * Each blade is sized, offset into place, then turned about its own centre by a fixed 0, 120 or
 * 240 degrees.
 */
package com.torbenor.ui_widgets.ui_common

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import kotlin.math.sqrt

private val BLADE_RADIUS = 20.dp
/**
 * With a 20dp radius this gives 5dp blades, a 2.5dp-wide tower and a 30dp-tall tower.
 */
private val BLADE_WIDTH = BLADE_RADIUS / 4

private val TOWER_WIDTH = BLADE_WIDTH / 2
private val TOWER_HEIGHT = BLADE_RADIUS * 6 / 4

@Composable
fun TurbineProgressIndicator(bladeColor: Color = MaterialTheme.colors.primary) {
    // Linear easing from 0 to 360 over 1000ms gives one even turn per second, and the restart does
    // not jump because 360 and 0 degrees look the same.
    val angle by rememberInfiniteTransition("angle").animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(1000, easing = LinearEasing)),
        label = "angle"
    )

    // Wrapper
    Box(
        modifier = Modifier.size(
            width = BLADE_RADIUS * 2 + BLADE_WIDTH,
            height = TOWER_HEIGHT + BLADE_RADIUS
        )
    ) {
        // x = (5 - 2.5) / 2 + 20 = 21.25dp, which puts the tower's centre at 22.5dp, the middle of
        // the 45dp-wide box.
        Tower(
            Modifier.offset(
                x = (BLADE_WIDTH - TOWER_WIDTH) / 2 + BLADE_RADIUS,
                y = BLADE_RADIUS + BLADE_WIDTH
            )
        )
        // Composed after the tower so the blades paint over it.
        Blades(angle, bladeColor)
    }
}

@Composable
fun Blades(angle: Float, bladeColor: Color) {
    // Wrapper
    Box(
        modifier = Modifier
            .size(BLADE_RADIUS * 2 + BLADE_WIDTH)
            .rotate(angle)
    ) {
        Blade(0, bladeColor, Modifier.offset(x = BLADE_RADIUS, y = BLADE_WIDTH / 4))
        // The x and y shifts of R/2 and sqrt(3)·R/2 are the cosine and sine of 60° scaled by the
        // radius, so x = 30dp and y ≈ 18.57dp.
        Blade(
            120,
            bladeColor,
            Modifier.offset(
                x = BLADE_RADIUS / 2 + BLADE_RADIUS,
                y = sqrt(3f) * BLADE_RADIUS / 2 + BLADE_WIDTH / 4
            )
        )
        Blade(
            240,
            bladeColor,
            Modifier.offset(
                x = BLADE_RADIUS / 2,
                y = sqrt(3f) * BLADE_RADIUS / 2 + BLADE_WIDTH / 4
            )
        )
    }
}

@Composable
fun Tower(modifier: Modifier) {
    Canvas(modifier = modifier.size(width = TOWER_WIDTH, height = TOWER_HEIGHT)) {
        drawRect(Color.LightGray)
    }
}

// 1 blade
@Composable
fun Blade(angle: Int, color: Color, modifier: Modifier = Modifier) {

    // The offset is applied before rotate, so each blade moves into position first and then turns
    // about its own centre.
    Canvas(
        modifier = modifier
            .size(width = BLADE_RADIUS / 4, height = BLADE_RADIUS)
            .rotate(angle.toFloat())
    ) {
        drawOval(color)
    }
}


@Preview
@Composable
fun TurbineProgressIndicator_Preview() {
    TurbineProgressIndicator(Color(0xFF812624))
}
