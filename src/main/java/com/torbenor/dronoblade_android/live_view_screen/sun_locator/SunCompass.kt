/*
 * Draws a sun compass overlay in Jetpack Compose. A sun icon toggles a panel that shows the sun's
 * pitch in degrees above a 150 dp dial. The dial stacks three layers: the cardinal frame, a yellow
 * sun pointer turned by the sun's yaw, and a top-down turbine shape turned by the target turbine
 * yaw. Angles arrive in radians and go through rad2deg before they are shown or used for rotation.
 * The caller owns the visibility flag, and the button only reports the requested new value through
 * onToggle.
 */
package com.torbenor.dronoblade_android.live_view_screen.sun_locator

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torbenor.core.PositionInSky
import com.torbenor.dronoblade_android.R
import com.torbenor.libphysics.deg2rad
import com.torbenor.libphysics.rad2deg
import com.torbenor.libutils.format

/**
 * Holds no state of its own. A tap passes the negation of showSunCompass to onToggle, so the icon
 * and panel change only once the caller stores that value and recomposes with it.
 */
@Composable
fun SunCompassButton(sunPosition: PositionInSky?, targetTurbineYaw: Double?, showSunCompass: Boolean, onToggle: (Boolean) -> Unit, modifier: Modifier = Modifier) {
    Row(modifier = modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Bottom) {
        //SunIcon
        Image(
            modifier = Modifier
                .size(30.dp)
                .padding(end = 5.dp)
                .clickable { onToggle(!showSunCompass) },
            painter = painterResource(if (showSunCompass) R.drawable.sun_filled else R.drawable.sun),
            contentDescription = "sun"
        )

        // When hidden, the widget is not composed at all, so none of the compass is laid out or
        // drawn.
        if (showSunCompass) {
            SunCompassWidget(sunPosition, targetTurbineYaw)
        }
    }
}

@Composable
fun SunCompassWidget(sunPosition: PositionInSky?, targetTurbineYaw: Double?) {
    val shape = RoundedCornerShape(14.dp)

    // IntrinsicSize.Min sizes the column from its children's minimum intrinsic widths. The fixed
    // 150 dp compass usually sets the width, and the pitch text then fills and wraps within it.
    Column(
        Modifier
            .width(IntrinsicSize.Min)
            .clip(shape)
            .border(BorderStroke(1.dp, Color.Black), shape)
            .background(Color.White.copy(alpha = 0.2f), shape),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The pitch is converted from radians to degrees and passed to format(0); for example,
        // 0.785 rad gives 45°. A null sun position shows "-°".
        Text(
            "Sun pitch: ${sunPosition?.let { it.pitch.rad2deg().format(0) } ?: "-"}°",
            modifier = Modifier.fillMaxWidth(),
            fontSize = 13.sp,
            textAlign = TextAlign.Center
        )

        SunCompass(sunPosition, targetTurbineYaw)
    }
}

@Composable
fun SunCompass(sunPosition: PositionInSky?, targetTurbineYaw: Double?) {
    // Box children are drawn in order, so the turbine sits above the sun pointer, which sits above
    // the frame.
    Box(modifier = Modifier.size(150.dp)) {
        CompassFrame(Modifier
            .fillMaxSize()
            .padding(horizontal = 2.dp))

        // Without a sun position only the pointer is left out; the frame and turbine still draw.
        if (sunPosition != null) {
            SunIndicator(sunPosition)
        }

        // A null yaw falls back to 0, so the turbine points straight up toward N. Compose rotates
        // clockwise for positive degrees, so -30° tilts it 30° counter-clockwise.
        TurbineFromTop(Modifier
            .padding(horizontal = 8.dp, vertical = 10.dp)
            .rotate((targetTurbineYaw ?: 0.0).rad2deg().toFloat()))
    }
}

@Composable
fun TurbineFromTop(modifier: Modifier) {
    // All sizes below are raw pixels rather than dp, so the shape's size relative to the dial
    // changes with screen density.
    Canvas(modifier = modifier.fillMaxSize()) {
        val canvasWidth = size.width
        val canvasHeight = size.height

        val bladeThickness = 30f
        val bladeLength = 75f

        val hub = 15f
        // This bar is centred horizontally and ends at the top edge of the horizontal bar,
        // reaching bladeLength pixels upward.
        drawRect(
            color = Color.Black,
            topLeft = Offset(
                x = (canvasWidth - bladeThickness) / 2f,
                y = (canvasHeight - hub) / 2f - bladeLength
            ),
            size = Size(bladeThickness, bladeLength)
        )

        // This horizontal bar is inset 40 px from each side and hub pixels tall, centred
        // vertically.
        drawRect(
            color = Color.Black,
            topLeft = Offset(
                x = 40f,
                y = canvasHeight / 2f - hub / 2f,
            ),
            size = Size(canvasWidth - 80f, hub)
        )

        // With no center given, the circle sits at the canvas centre, where the two bars meet.
        drawCircle(
            Color.Black,
            radius = bladeThickness / 2f
        )
    }
}

@Composable
fun CompassFrame(modifier: Modifier) {
    // The letters sit at the box edges, and the ring is inset by border so that it stays inside
    // them.
    Box(modifier = modifier) {
        Text("N", modifier = Modifier.align(Alignment.TopCenter))
        Text("E", modifier = Modifier.align(Alignment.CenterEnd))
        Text("S", modifier = Modifier.align(Alignment.BottomCenter))
        Text("W", modifier = Modifier.align(Alignment.CenterStart))

        val border = 18.dp
        Canvas(modifier = Modifier
            .padding(border)
            .fillMaxSize())
        {
            val canvasWidth = size.width
            val canvasHeight = size.height

            // Each tick is 8% of the canvas width long.
            val lineLength = canvasWidth * 0.08f
            val lineStroke = Stroke(5f)
            // With no radius given, the circle uses half the smaller canvas side, centred on the
            // canvas.
            drawCircle(Color.Black, style = lineStroke)

            drawLine(
                start = Offset(x = canvasWidth / 2, y = 5f),
                end = Offset(x = canvasWidth / 2, y = lineLength + 5f),
                color = Color.Black,
                strokeWidth = 5f
            )

            drawLine(
                start = Offset(x = canvasWidth / 2, y = canvasWidth + 5f),
                end = Offset(x = canvasWidth / 2, y = canvasWidth - lineLength + 5f),
                color = Color.Black,
                strokeWidth = 5f
            )

            // The west tick runs inward from the left edge at mid-height, and the east tick
            // mirrors it from the right edge.
            drawLine(
                start = Offset(x = 0f, y = canvasHeight/2),
                end = Offset(x = lineLength, y = canvasHeight/2),
                color = Color.Black,
                strokeWidth = 5f
            )

            drawLine(
                start = Offset(x = canvasWidth, y = canvasHeight/2),
                end = Offset(x = canvasWidth - lineLength, y = canvasHeight/2),
                color = Color.Black,
                strokeWidth = 5f
            )
        }
    }
}

@Composable
fun SunIndicator(sunPosition: PositionInSky) {
    // The whole box rotates about its centre, so the icon aligned at TopCenter travels around the
    // dial. A yaw of 0 places it at N, and π/2 rad places it at E.
    Box(
        modifier = Modifier
            .padding(15.dp)
            .fillMaxSize()
            .rotate(sunPosition.yaw.rad2deg().toFloat())
    ) {
        Image(
            modifier = Modifier
                .size(10.dp)
                .align(Alignment.TopCenter),
            painter = painterResource(id = R.drawable.sun_filled),
            contentDescription = "sun",
            colorFilter = ColorFilter.tint(Color.Yellow)
        )
        // This thin vertical line through the centre is inset 13 dp and turns with the box, so it
        // stays aligned with the icon.
        Box(modifier = Modifier
            .padding(13.dp)
            .fillMaxHeight()
            .width(2.dp)
            .background(Color.Yellow)
            .align(Alignment.Center))
    }
}

@Preview(showBackground = true)
@Composable
fun SunCompass_Preview() {
    // Sample angles are written in degrees and converted to radians, because every composable
    // above expects radians.
    SunCompass(PositionInSky(45.0.deg2rad(), 80.0.deg2rad()), (-30.0).deg2rad())
}
