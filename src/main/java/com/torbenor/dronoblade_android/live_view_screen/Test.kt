/*
 * Draws an animated three-blade wind turbine with Compose canvases. Test produces a looping angle
 * and passes it to WindTurbine, which stacks a Tower and three Blade canvases in one Box around a
 * shared hub point. Each blade is turned by that angle plus a fixed 120° step.
 */
package com.torbenor.dronoblade_android.live_view_screen

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import com.torbenor.dronoblade_android.theme.DronobladeTheme

@Composable
fun Blade(modifier: Modifier = Modifier) {
    val primary = MaterialTheme.colors.primary
    Canvas(modifier) {
        // The oval fills only the top half of the box, so its lower tip sits at the box centre,
        // which is the point rotate pivots around.
        drawOval(
            size= Size(size.width, size.height/2),
            color=primary
        )
    }
}

@Composable
fun Tower(modifier: Modifier = Modifier) {
    Canvas(modifier) {
        // With no size given, the rectangle fills the whole canvas.
        drawRect(
            color=Color.Gray,
        )
    }
}

@Composable
fun WindTurbine(
    angle: Float
) {
    Box {
        val bladeSize = DpSize(4.dp, 60.dp)
        val towerSize = DpSize(3.dp, 40.dp)
        // Horizontal position of the rotor hub
        val x = (bladeSize.height * 1f/2f) + bladeSize.width/2f
        // Boxes start at the top, so the hub is at y = 30dp, half the blade length, and x = 30dp +
        // 2dp = 32dp, giving blade boxes that span 30–34dp.
        val y = 0.dp
        // The tower's top edge starts at the hub height, centred on x: 32 − 1.5 = 30.5dp.
        Tower(
            modifier=Modifier.size(towerSize).offset(x-towerSize.width/2f, bladeSize.height/2f)
        )
        // rotate follows offset, so the drawing turns about the hub.
        Blade(
            modifier=Modifier.size(bladeSize).offset(x-bladeSize.width/2f, y).rotate(angle),
        )
        Blade(
            modifier=Modifier.size(bladeSize).offset(x-bladeSize.width/2f, y).rotate(120f+angle),
        )
        Blade(
            modifier=Modifier.size(bladeSize).offset(x-bladeSize.width/2f, y).rotate(240f+angle),
        )
    }
}

@Composable
fun Test() {
    val infiniteTransition = rememberInfiniteTransition(label = "wind-turbine")
    // The angle makes one full turn every 2000ms; Restart jumps from 360 back to 0, which looks
    // the same, so the spin appears continuous.
    val angle by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "turbine",
    )
    DronobladeTheme {
        Scaffold { paddingValues: PaddingValues ->
            Column(
                modifier=Modifier.padding(paddingValues),
                verticalArrangement=Arrangement.Top,
                horizontalAlignment=Alignment.Start,
            ) {
                Text("Hello")
                WindTurbine(angle)
            }
        }
    }
}
