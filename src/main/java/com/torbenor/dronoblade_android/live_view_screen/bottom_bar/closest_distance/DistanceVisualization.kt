/*
 * Renders a dialog that shows obstacle distances around the drone as a zoomable polar plot, a
 * front pointer and min/max labels. DistanceVisualization wraps ContentDistancesDialog in a
 * Dialog, and ContentDistancesDialog chooses between a "Sensors Disabled" text and the stacked
 * PolarPlot, FrontDistancePointer and DistancesLabels. PolarPlot draws each filtered side distance
 * as a translucent wedge through drawFieldOfView and each per-degree raw reading as a dot coloured
 * by colorForDistance. A single zoom state sets the scale for both wedges and dots.
 */
package com.torbenor.dronoblade_android.live_view_screen.bottom_bar.closest_distance

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.torbenor.core.distance_filter.Distances
import com.torbenor.droneinterface.SensorDistances
import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.live_view_screen.ProximityLevel
import com.torbenor.dronoblade_android.live_view_screen.getProximityLevel
import com.torbenor.dronoblade_android.theme.dialogShape
import com.torbenor.dronoblade_android.theme.primaryDark
import com.torbenor.dronoblade_android.theme.warningColorDark
import com.torbenor.libphysics.deg2rad
import com.torbenor.libphysics.rad2deg
import com.torbenor.libutils.format
import com.torbenor.ui_widgets.ui_common.NumberText

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * PolarPlot reads raw indices 0 until this value, so the raw horizontal list needs at least this
 * many entries.
 */
const val NUM_DEGREES = 360

/**
 * Shows a dialog with distances of obstacles around the drone.
 */
@Composable
fun DistanceVisualization(
    distanceDataRaw: SensorDistances?,
    distanceDataFiltered: Distances?,
    onDismiss: () -> Unit
) {
    Dialog(
        onDismissRequest = onDismiss,
    ) {
        ContentDistancesDialog(distanceDataRaw, distanceDataFiltered)
    }
}

@Composable
fun ContentDistancesDialog(
    distanceDataRaw: SensorDistances?,
    distanceDataFiltered: Distances?
) {
    Card(
        modifier = Modifier.width(300.dp).height(350.dp),
        shape = dialogShape,
        backgroundColor = Color.White,
        elevation = 10.dp
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // The safe-call chain yields null when the raw data is null, and null != false is
            // true, so both missing data and an empty list show the text.
            if (distanceDataRaw?.horizontalDistances?.isEmpty() != false) {
                Text("Sensors Disabled")
            } else {
                PolarPlot(distanceDataRaw, distanceDataFiltered)
                // The filtered front distance is centred over the plot because the Box aligns its
                // children to Center.
                FrontDistancePointer(distanceDataFiltered?.front)
                Column(
                    modifier = Modifier
                        .padding(horizontal = 20.dp, vertical = 12.dp)
                        .align(Alignment.BottomCenter),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    DistancesLabels(distanceDataRaw)
                }
            }
        }
    }
}

/**
 * Polar plot representing obstacles (as points) and ranges of safety
 * around the drone with 360 degrees of avoided obstacles as chunks of a circle.
 *
 * Implements zooming and double tap for restoring original zoom.
 *
 * @param sensorDistancesRaw - obstacle distances in each of the 360 angular regions
 * @param sensorDistancesFiltered - avoided obstacles for each drone's side e.g. left/right/front/back
 */
@Composable
fun PolarPlot(
    sensorDistancesRaw: SensorDistances?,
    sensorDistancesFiltered: Distances?
) {
    // Find the maximum distance to scale the plot (or use a default value)
    val maxDistance = sensorDistancesRaw?.horizontalDistances?.filterNotNull()?.maxOrNull() ?: 5.0

    // Scales the plot so that the farthest raw reading lands on the plot's edge. For example, a
    // maximum of 5 m gives a zoom of 0.2, so a 2.5 m point sits at half the radius. When there are
    // no readings, the 5.0 default is used.
    val initZoom = 1f / maxDistance.toFloat()
    // remember has no key, so new data does not reset the zoom. Only a double tap restores the
    // current initZoom.
    var zoom by remember{ mutableStateOf(initZoom) }

    Canvas(
        modifier = Modifier.fillMaxSize()
            .padding(16.dp)
            .background(Color.White)
            .pointerInput(Unit) {
                // Pinch gestures multiply the zoom, and the result is clamped to the range
                // 0.033333335 to 5.
                detectTransformGestures { _, _, zoomChange, _ ->
                    zoom *= zoomChange

                    if (zoom > 5f) {
                        zoom = 5f
                    }
                    if (zoom < 0.033333335f) {
                        zoom = 0.033333335f
                    }
                }
            }
            .pointerInput(initZoom) {
                detectTapGestures(
                    onDoubleTap = { zoom = initZoom }
                )
            },
    ) {
        val centerX = size.width / 2
        val centerY = size.height / 2
        // This is the pixel length of one distance unit. A reading d is drawn at radius * d from
        // the centre.
        val radius = minOf(centerX, centerY) * zoom  // Radius of the polar plot
        val fieldOfViewAngle = 30.0.deg2rad()

        drawContext.canvas.apply {
            // drawArc measures degrees clockwise from the positive x axis, so right lies at 0,
            // back points down, left at PI and front points up. This matches the dots, where index
            // 0 is drawn upward.
            val directions = listOf(
                    0.0 to sensorDistancesFiltered?.right,
                    PI / 2 to sensorDistancesFiltered?.back,
                    PI to sensorDistancesFiltered?.left,
                    3 * PI / 2 to sensorDistancesFiltered?.front
            )

            directions.forEach { (angle, distanceValue) ->
                if (distanceValue != null) {
                    drawFieldOfView(angle, fieldOfViewAngle, centerX, centerY, radius, distanceValue)
                }
            }

            // Only non-null entries are drawn, so gaps in the sensor data leave gaps in the ring
            // of dots.
            if (sensorDistancesRaw != null) {
                // Loop over every degree from 0 to 360
                for (i in 0 until NUM_DEGREES) {
                    val angle = i * (PI / 180)
                    val distanceValue = sensorDistancesRaw.horizontalDistances[i]

                    if (distanceValue != null) {
                        // Convert polar coordinates (r, theta) to Cartesian coordinates (x, y)
                        val r = radius * distanceValue
                        // Subtracting a quarter turn makes index 0 point up. Because screen y
                        // grows downward, increasing indices then run clockwise.
                        val theta = angle - PI / 2 // so that angle = 0 points up
                        val x = (centerX + r * cos(theta)).toFloat()
                        val y = (centerY + r * sin(theta)).toFloat()

                        // Draw a filled circle (point) at (x, y)
                        drawCircle(
                            color = colorForDistance(getProximityLevel(distanceValue)),
                            radius = 1.dp.toPx(),  // Size of the point
                            center = Offset(x, y)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Fills a pie wedge centred on angle and scaled by the same maxRadius, so a side's wedge reaches
 * the same distance as its dots.
 */
fun DrawScope.drawFieldOfView(
    angle: Double,
    fieldOfViewAngle: Double,
    centerX: Float,
    centerY: Float,
    maxRadius: Float,
    distanceValue: Double
) {
    // The angle is converted to the degrees that drawArc expects. For example, front at 3PI/2 with
    // a 30° field gives a start of 255° and a sweep of 31°, ending at 286°.
    val left = (angle - fieldOfViewAngle / 2).rad2deg().toFloat()
    val sweep = (fieldOfViewAngle.rad2deg() + 1).toFloat()
    // The bounding square of the arc is 2 * rangeOfAction wide, centred on the plot centre, so the
    // wedge radius equals rangeOfAction.
    val rangeOfAction = maxRadius * distanceValue.toFloat()
    drawArc(
        color = primaryDark.copy(alpha = 0.2f),
        startAngle = left,
        sweepAngle = sweep,
        useCenter = true,
        topLeft = Offset(centerX - rangeOfAction, centerY - rangeOfAction),
        size = Size(2 * rangeOfAction, 2 * rangeOfAction)
    )
}

/**
 * Maps a proximity level to a dot colour. OK and an unknown (null) level both fall back to gray.
 */
private fun colorForDistance(proximityLevel: ProximityLevel?): Color {
    return when (proximityLevel) {
        ProximityLevel.WARNING -> warningColorDark
        ProximityLevel.DANGER -> Color.Red
        ProximityLevel.OK,
        null -> Color.Gray
    }
}

/**
 * Drawn in the center of polar plot - indicating the drone's "front" side
 * and distance of closest detected obstacle.
 *
 * @param distance - distance to the closest detected obstacle
 */
@Composable
fun FrontDistancePointer(
    distance: Double?,
    modifier: Modifier = Modifier
) {
    val iconId = ImageVector.vectorResource(
        R.drawable.round_navigation
    )

    // A fixed 90x75 dp box keeps the icon centred on the plot centre, with the distance text
    // directly below it.
    Box(modifier = modifier.size(90.dp, 75.dp)) {
        Icon(
            imageVector = iconId,
            contentDescription = null,
            modifier = Modifier.size(20.dp).align(Alignment.Center),
            tint = Color.Black
        )
        // NumberText receives the nullable distance unchanged, so what it shows for null is up to
        // NumberText.
        NumberText(
            value = distance,
            format = "%s m",
            modifier = Modifier.align(Alignment.BottomCenter),
            textSize = 18.sp
        )
    }
}

/**
 * Texts showing the min and max obstacle distance within 15 degrees on both sides of the drone's front.
 *
 * @param distanceDataRaw - distances representing obstacles in each direction angular region.
 */
@Composable
fun DistancesLabels(
    distanceDataRaw: SensorDistances?
) {
    // These values are held across recompositions and written during composition. When the raw
    // data is null, the previous min and max stay on screen.
    val minDist = remember { mutableStateOf<Double?>(null) }
    val maxDist = remember { mutableStateOf<Double?>(null) }

    // Adding the list size before taking the modulo wraps negative offsets. With 360 entries, -15
    // becomes 345, so the slice covers indices 345 to 359 and 0 to 15, which is 31 readings around
    // the front.
    if (distanceDataRaw != null){
        // Indices from -15 to 15 degrees, wrapped around into the list's range
        (-15..15).toList().map {
            (it + distanceDataRaw.horizontalDistances.size) % distanceDataRaw.horizontalDistances.size
        }.let { indices ->
            val list = distanceDataRaw.horizontalDistances.slice(indices)
            // Null readings are dropped first. If all 31 readings are null, the result is null and
            // the label shows "...".
            minDist.value = list.filterNotNull().minOrNull()
            maxDist.value = list.filterNotNull().maxOrNull()
        }
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The distance is formatted to 2 decimal places, falling back to "..." when there is no
        // value.
        Text(
            text = "Min: ${minDist.value?.let{ format(it, 2) } ?: "..."} m",
            modifier = Modifier.padding(2.dp),
            color = Color.Black,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )

        Text(
            text = "Max: ${maxDist.value?.let{ format(it, 2) } ?: "..."} m",
            modifier = Modifier.padding(2.dp),
            color = Color.Black,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

@Preview
@Composable
fun PreviewPolarPlotScreen() {
    // The preview feeds 360 random readings between 4 and 5 and sets every filtered side to 4.0,
    // so all four wedges have equal length.
    DistanceVisualization(
        SensorDistances(List(NUM_DEGREES) { 4.0 + Math.random() } , null, null),
        Distances(4.0, 4.0, 4.0, 4.0, null, null),
        {}
    )
}
