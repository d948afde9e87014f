/*
 * Finds the nearest horizontal sensor reading and shows it as a small ring with a red dot at that
 * reading's angle, next to a colored distance label. ClosestDistanceWidget reduces the
 * SensorDistances to one ClosestDistance and passes it to ClosestDistanceView. That view stacks an
 * arrow icon and the Marble ring in a 20dp box, then adds the NumberText label. Both the reduction
 * and Marble's draw lambda are cached with remember, keyed on their input.
 */
package com.torbenor.dronoblade_android.live_view_screen.bottom_bar.closest_distance

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

import com.torbenor.droneinterface.SensorDistances
import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.live_view_screen.colorForDistance
import com.torbenor.dronoblade_android.live_view_screen.getProximityLevel
import com.torbenor.ui_widgets.ui_common.NumberText

private fun computeClosestDistance(rawDistances: SensorDistances?): ClosestDistance? {
    // Each non-null reading is paired with its list index, and the index is passed to
    // ClosestDistance as the first argument, the one Marble reads as angle. On ties minByOrNull
    // keeps the lowest index, so [null, 3.0, 2.5] gives (2, 2.5). The result is null when the
    // input or list is null, or when every entry is null or the list is empty.
    return rawDistances?.horizontalDistances?.mapIndexedNotNull { i, d -> d?.let { i to it } }?.minByOrNull { it.second }?.let { ClosestDistance(it.first, it.second) }
}

@Composable
fun ClosestDistanceWidget(distances: SensorDistances?, modifier: Modifier = Modifier) {
    // The result is recomputed only when distances changes by equals, not on every recomposition.
    val distance = remember(distances) {
        computeClosestDistance(distances)
    }
    // The fixed 20dp height matches the icon box, so the row stays the same size whether or not a
    // reading exists.
    ClosestDistanceView(distance, modifier.height(20.dp))
}

@Composable
private fun ClosestDistanceView(distance: ClosestDistance?, modifier: Modifier = Modifier) {

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .padding(horizontal = 5.dp)
                .size(20.dp)
        ) {
            Icon(
                painter = painterResource(R.drawable.keyboard_arrow_up_24px),
                modifier = Modifier
                    .fillMaxSize(0.8f)
                    .align(Alignment.Center),
                contentDescription = null,
                tint = Color.White
            )
            // Marble is drawn after the Icon, so the ring and dot sit on top of the arrow and fill
            // the same box.
            Marble(distance)
        }

        NumberText(
            value = distance?.distance,
            format = "%s m",
            textColor = colorForDistance(getProximityLevel(distance?.distance))
        )
    }
}

@Composable
private fun Marble(
    distance: ClosestDistance?,
    modifier: Modifier = Modifier
) {
    // The lambda is rebuilt only when distance changes, so Canvas gets the same onDraw instance
    // between redraws.
    val drawPart = remember(distance) {
        val f: DrawScope.() -> Unit = {
            val strokeWidth = 2.dp.toPx()
            val centerX = size.width / 2
            val centerY = size.height / 2
            val radius = (size.height / 2) - strokeWidth

            // Desenha o anel
            drawCircle(
                color = Color.White,
                radius = radius,
                center = center,
                style = Stroke(width = strokeWidth)
            )


            if (distance != null) {
                // Desenha a bolinha sobre o anel, na posição dada por angle
                val angleRad = Math.toRadians(distance.angle.toDouble()) // Converter para radianos
                // Angle 0 puts the dot at the top, and angles grow clockwise: at 90 degrees, x is
                // centerX + radius and y is centerY.
                val x = centerX + (radius * sin(angleRad)).toFloat()
                val y = centerY - (radius * cos(angleRad)).toFloat() // Subtrair porque Y cresce para baixo

                drawCircle(
                    color = Color.Red,
                    radius = 3.dp.toPx(),
                    center = androidx.compose.ui.geometry.Offset(x, y)
                )
            }
        }
        f
    }

    Canvas(modifier = modifier.fillMaxSize(), onDraw = drawPart)
}

@Preview(showSystemUi = false)
@Composable
fun ClosestDistanceWidget_Preview() {
    // 360 random readings between 4 and 5 place the dot at an arbitrary index.
    ClosestDistanceWidget(
        SensorDistances(
            horizontalDistances = List(360) { 4.0 + Math.random() },
            upward = 0.7,
            null
        )
    )
}

@Preview(showSystemUi = false)
@Composable
fun ClosestDistanceWidget_Preview_null() {
    // With null input, only the ring is drawn, and the label gets a null value.
    ClosestDistanceWidget(
        null
    )
}
