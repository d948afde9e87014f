/*
 * Draws a translucent black strip of flight telemetry along the bottom of the live view. BottomBar
 * takes one nullable value per reading and hands each to a small composable laid out in an evenly
 * spaced row. Wind speed, photo count and flight time have their own widgets: a tinted icon, a
 * value, and a gray placeholder when the reading is null. The two previews feed the bar a full
 * sample set and an all-null set.
 */
package com.torbenor.dronoblade_android.live_view_screen.bottom_bar

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.torbenor.core.CameraCalibrationState
import com.torbenor.core.distance_filter.Distances
import com.torbenor.core.repository.PhotoCount
import com.torbenor.core.repository.PhotoCountLoading
import com.torbenor.droneinterface.SensorDistances
import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.theme.errorColor
import com.torbenor.dronoblade_android.theme.warningColorDark
import com.torbenor.libphysics.VectorInENU
import com.torbenor.libphysics.norm
import com.torbenor.ui_widgets.ui_common.EvenlySpacedRow
import com.torbenor.ui_widgets.ui_common.NumberText

import kotlin.random.Random
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

import unnamed.ClosestDistanceButton

@Composable
fun BottomBar(
    altitude: Double?,
    droneSpeed: VectorInENU?,
    windSpeed: Double?,
    pictureCount: PhotoCount?,
    distances: Distances?,
    sensorDistances: SensorDistances?,
    focusDistance: Double?,
    flightDistance: Double?,
    flightTime: Duration?,
    cameraCalibrationState: CameraCalibrationState?
) {
    // The bar is fixed at 25 dp tall and full width, with black at half alpha so the camera image
    // shows through.
    Surface(modifier = Modifier.height(25.dp).fillMaxWidth(), color = Color.Black.copy(0.5f)) {
        EvenlySpacedRow(modifier = Modifier.padding(start = 10.dp)) {
            TextWidget("ALT", altitude, "m")
            // Speed is the magnitude of the ENU velocity vector, and a null vector gives a null
            // value.
            TextWidget("SPD", droneSpeed?.norm(), "m/s")

            WindLabel(windSpeed)

            ClosestDistanceButton(sensorDistances, distances)

            // A missing calibration state is passed on as NOT_NEEDED, so the focus label always
            // receives a non-null state.
            FocusDistanceLabel(focusDistance, flightDistance, cameraCalibrationState ?: CameraCalibrationState.NOT_NEEDED)

            ImageCount(pictureCount)

            FlightTimeWidget(flightTime)
        }
    }
}

@Composable
fun TextWidget(name: String, value: Double?, unit: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            name,
            modifier = Modifier.padding(end = 5.dp),
            color = MaterialTheme.colors.onPrimary,
            fontWeight = FontWeight.Bold
        )
        // The unit is spliced into the format pattern, so "m/s" yields the pattern "%s m/s".
        NumberText(value, "%s $unit")
    }
}

// White up to 12 m/s, warning up to 15 m/s, error above (or below zero)
private fun colorForWind(windSpeed: Double?): Color {
    // A null reading returns gray before any range check runs.
    windSpeed ?: return Color.Gray
    if (windSpeed in 0.0..12.0) return Color.White
    // Both ranges include 12.0, but the first check runs first, so exactly 12.0 is white and 15.0
    // takes the warning color. NaN fails both checks and falls through to the error color.
    if (windSpeed in 12.0..15.0) return warningColorDark
    return errorColor
}

@Composable
fun WindLabel(windSpeed: Double?) {
    val wind = painterResource(R.drawable.wind)
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = wind,
            contentDescription = "Wind Icon",
            modifier = bottomBarIconModifier,
            colorFilter = ColorFilter.tint(MaterialTheme.colors.onPrimary)
        )
        NumberText(windSpeed, "%s m/s", textColor = colorForWind(windSpeed))
    }
}

@Composable
fun ImageCount(count: PhotoCount?) {
    // The spinner depends only on the runtime type: the count is still shown, and a spinner is
    // added while it is a PhotoCountLoading.
    val showCapturingLabel = count is PhotoCountLoading
    val circle = painterResource(R.drawable.images)
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = circle,
            contentDescription = "Image Icon",
            modifier = bottomBarIconModifier,
            colorFilter = ColorFilter.tint(MaterialTheme.colors.onPrimary)
        )
        // Only null gives the gray "-". Any PhotoCount, loading or not, shows its count in the
        // normal text color.
        val (label, color) = when (count) {
            null -> "-" to Color.Gray
            else -> count.count.toString() to MaterialTheme.colors.onPrimary
        }
        Text(
            label,
            color = color,
        )
        if (showCapturingLabel) {
            CircularProgressIndicator(
                modifier = bottomBarIconModifier.padding(start = 5.dp),
                color = MaterialTheme.colors.onPrimary,
                strokeWidth = 2.dp,
            )
        }
    }
}

@Composable
fun FlightTimeWidget(flightTime: Duration?) {
    val circle = painterResource(R.drawable.timer)
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = circle,
            contentDescription = "Timer Icon",
            modifier = Modifier.size(24.dp).padding(end = 5.dp),
            colorFilter = ColorFilter.tint(MaterialTheme.colors.onPrimary)
        )
        if (flightTime == null) {
            Text(text = "-", color = Color.Gray)
        } else {
            val formatedTime = formatTime(flightTime)
            Text(text = formatedTime, color = Color.White)
        }
    }
}

/**
 * Padding is applied after the size, so the 5 dp end gap comes out of the 25 dp width rather than
 * adding to it.
 */
val bottomBarIconModifier = Modifier.size(25.dp, 15.dp).padding(end = 5.dp)

private fun formatTime(units: Duration): String {
    // Minutes are not wrapped at 60: 86 s gives 1 minute and 26 seconds, so "01:26", and 3725 s
    // gives "62:05".
    val minutes = units.inWholeMinutes
    val seconds = units.inWholeSeconds % 60
    return "%02d:%02d".format(minutes, seconds)
}

@Preview
@Composable
fun Preview_BottomBar() {
    val altitude = 120.4
    val windSpeed = 1.2
    val speed = null
    val count = PhotoCountLoading(12)
    val distances = Distances(22.0, 28.0, 25.0, 25.0, null, null)
    val closestDistance =
        SensorDistances(List(360) { Random.nextInt(27, 31).toDouble() }, null, null)
    val focusDistance = 27.0
    val flightDistance = 25.0
    val flightTime = 86.seconds
    // A null speed shows its placeholder, the loading count shows the spinner, and the trailing
    // null calibration state becomes NOT_NEEDED.
    BottomBar(
        altitude,
        speed,
        windSpeed,
        count,
        distances,
        closestDistance,
        focusDistance,
        flightDistance,
        flightTime,
        null
    )
}

@Preview
@Composable
fun Preview_BottomBar_Null() {
    // With every argument null, each widget renders its missing-value branch.
    BottomBar(null, null, null, null, null, null, null, null, null, null)
}
