/*
 * Draws the sky around a target direction as a 200 by 100 bitmap and shows it full size in a
 * Compose Image. Each pixel is colored by its angular distance from the sun. sunBitmap maps each
 * column to a yaw and each row to a pitch, then picks a color from the shared gradient list.
 * SunImage rebuilds the bitmap on every recomposition, and the preview feeds drag gestures into
 * the target.
 */
package com.torbenor.dronoblade_android.live_view_screen.sun_locator

import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import com.torbenor.core.PositionInSky
import com.torbenor.libphysics.deg2rad
import com.torbenor.libphysics.smallestAngle
import kotlin.math.exp
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

@Composable
fun SunImage(target: PositionInSky,
             sun: PositionInSky,
             verticalFov: Double,
             horizontalFov: Double,
             modifier: Modifier = Modifier) {
    Image(sunBitmap(target, sun, verticalFov, horizontalFov).asImageBitmap(),
        contentDescription = "Sun location",
        modifier = modifier.fillMaxSize())
}

/**
 * Built once when the file loads. Index 0 is the light blue and index 99 is white, so higher
 * indices are used nearer the sun.
 */
val gradient = computeGradient(
    android.graphics.Color.rgb(200, 200, 255),
    android.graphics.Color.WHITE,
    100
)

private fun computeGradient(
    color1: Int,
    color2: Int,
    steps: Int = 100
): List<Int> {

    val r1 = Color.red(color1)
    val r2 = Color.red(color2)

    val g1 = Color.green(color1)
    val g2 = Color.green(color2)

    val b1 = Color.blue(color1)
    val b2 = Color.blue(color2)

    val gradient = mutableListOf<Int>()

    for (i in 0 until steps) {

        // Runs from 0 to 1 inclusive, so the first entry equals color1 and the last equals color2.
        // steps must be at least 2 to avoid dividing by zero.
        val fraction = i.toDouble() / (steps - 1)

        val r = (r1 + (r2 - r1) * fraction).roundToInt()
        val g = (g1 + (g2 - g1) * fraction).roundToInt()
        val b = (b1 + (b2 - b1) * fraction).roundToInt()

        gradient.add(Color.rgb(r, g, b))
    }

    return gradient
}


fun sunBitmap(target: PositionInSky,
              sun: PositionInSky,
              verticalFov: Double,
              horizontalFov: Double): Bitmap {
    val width = 200
    val height = 100

    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

    // Delta runs from -1 at row 0 to 0.98 at row 99, so the rows span the target pitch plus or
    // minus verticalFov. The yaws use the same scheme with horizontalFov.
    val pitches = (0 until height).map { y ->
        val delta = (y - (height / 2)) * 2.0 / height
        target.pitch + delta * verticalFov
    }
    val yaws = (0 until width).map { x ->
        val delta = (x - (width / 2)) * 2.0 / width
        target.yaw + delta * horizontalFov
    }

    for (y in 0 until height) {
        val pitchDiff = pitches[y].smallestAngle(sun.pitch)

        for (x in 0 until width) {
            val yawDiff = yaws[x].smallestAngle(sun.yaw)

            val distance = sqrt(yawDiff.pow(2) + pitchDiff.pow(2))

            val color: Int
            if (pitches[y] < 0) {
                // Below the horizon
                color = -7829368
            } else if (distance < deg2rad(1.0)) {
                color = Color.YELLOW
            } else {
                // Falls from about 0.990 at 1 degree to 0.368 at 100 degrees, which gives indices
                // 99 down to 36. Distances under 1 degree are drawn yellow, so the index never
                // reaches 100.
                val relDist = exp(-distance / deg2rad(100.0))
                color = gradient[(relDist * gradient.size).toInt()]
            }

            // Rows are flipped so that higher pitches appear at the top of the image.
            bitmap.setPixel(x, height - 1 - y, color)
        }
    }

    return bitmap
}



@Composable
fun SunImage_Preview() {
    var yaw by remember { mutableStateOf(deg2rad(40.0)) }
    var pitch by remember { mutableStateOf(deg2rad(0.0)) }

    val target = PositionInSky(yaw, pitch)

    val sun = PositionInSky(deg2rad(30.0), deg2rad(80.0))

    val verticalFov = deg2rad(40.0)
    val horizontalFov = deg2rad(60.0)

    // Remembered so that pointerInput keyed on Unit keeps one gesture handler. Its writes to the
    // delegated state cause a recomposition with a new target. 100 pixels of drag move the view by
    // one radian, and dragging down raises the pitch.
    val onDrag = remember<suspend PointerInputScope.() -> Unit> {
        {
            detectDragGestures { change, dragAmount ->
                yaw -= dragAmount.x / 100.0
                pitch += dragAmount.y / 100.0
            }
        }
    }

    SunImage(target, sun, verticalFov, horizontalFov, Modifier.pointerInput(Unit, onDrag))
}
