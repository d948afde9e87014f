/*
 * Shows the camera's focus distance in the bottom bar as a focus icon followed by either an
 * animated number in meters or, for large distances, an infinity icon. The number or infinity icon
 * turns the warning color when focus and flight distance differ by more than the threshold. Unless
 * calibration is not needed, tapping the row opens a calibration panel whose visibility is kept in
 * local state. An uncalibrated camera also gets a dot drawn on the focus icon.
 */
package com.torbenor.dronoblade_android.live_view_screen.bottom_bar

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.torbenor.core.CameraCalibrationState
import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.live_view_screen.camera_calibration_panel.CameraCalibrationPanel
import com.torbenor.dronoblade_android.theme.warningColorDark
import com.torbenor.ui_widgets.ui_common.NumberText
import kotlin.math.abs

/**
 * Focus 10.0 against flight 12.0 differs by 2.0 and is shown as a warning, while 11.0 against 12.0
 * differs by 1.0 and stays white.
 */
private const val FOCUS_DISTANCE_THRESHOLD = 1.5
/**
 * Focus distances at or above this value are shown as the infinity icon instead of a number.
 */
private const val INFINITY_DISTANCE = 30.0

@Composable
fun FocusDistanceLabel(
    focusDistance: Double?,
    flightDistance: Double?,
    cameraCalibrationState: CameraCalibrationState,
) {
    // Kept with remember so the panel stays open across recompositions of this label.
    val showCalibrationPanel = remember { mutableStateOf(false) }
    val focalIcon = painterResource(R.drawable.baseline_filter_center_focus)
    val infinityIcon = painterResource(R.drawable.infinity_icon)
    // MaterialTheme.colors can only be read during composition, so it is captured here for use
    // inside the draw lambda.
    val notCalibratedIndicatorImageColor = MaterialTheme.colors.secondary
    // A null focus distance animates toward 0, but the null branch below never shows the animated
    // value. A change from 5 to 8 passes through in-between values over 300 ms.
    val distanceAnimationState =
        animateFloatAsState(
            targetValue = focusDistance?.toFloat() ?: 0f,
            animationSpec = tween(durationMillis = 300),
            label = "",
        )
    // Only NOT_NEEDED leaves the row inert, and every other calibration state makes it open the
    // panel.
    val calibrationWarningVisualModifier =
        if (cameraCalibrationState != CameraCalibrationState.NOT_NEEDED) {
            Modifier.clickable { showCalibrationPanel.value = true }
        } else {
            Modifier
        }
    // The warning needs both distances, so a missing flight distance always yields white.
    val distanceTextColor =
        if (focusDistance != null &&
            flightDistance != null &&
            abs(focusDistance - flightDistance) > FOCUS_DISTANCE_THRESHOLD
        ) {
            warningColorDark
        } else {
            Color.White
        }
    Box {
        Row(
            modifier = calibrationWarningVisualModifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                modifier = Modifier
                    .width(20.dp)
                    .drawWithContent {
                        // The icon is drawn first so the dot paints over it.
                        drawContent()
                        // Dot in the top-right corner marking an uncalibrated camera
                        if (cameraCalibrationState == CameraCalibrationState.NOT_CALIBRATED) {
                            // Pixel units: a center 12 px left of the right edge with an 8 px
                            // radius leaves a 4 px gap to the edge, and a center 12 px down puts
                            // the dot's top 4 px below the top.
                            drawCircle(
                                color = notCalibratedIndicatorImageColor,
                                radius = 8f,
                                center =
                                    Offset(
                                        size.width - 8f - 4f,
                                        12f,
                                    ),
                            )
                        }
                    },
                painter = focalIcon,
                contentDescription = "Focus icon",
                colorFilter = ColorFilter.tint(Color.White),
            )
            Spacer(
                modifier =
                    Modifier
                        .padding(4.dp),
            )
            when {
                focusDistance == null -> NumberText(value = null, format = "%s m", textColor = distanceTextColor)

                // The branch tests the raw focus distance, but the number shown is the animated
                // one, so a jump from 10 to 40 switches to the infinity icon at once.
                focusDistance < INFINITY_DISTANCE -> {
                    NumberText(
                        value = distanceAnimationState.value.toDouble(),
                        format = "%s m",
                        textColor = distanceTextColor,
                    )
                }

                else -> {
                    Image(
                        painter = infinityIcon,
                        contentDescription = "Infinity icon",
                        colorFilter = ColorFilter.tint(distanceTextColor),
                    )
                }
            }
        }
        // The panel comes after the row in the Box, so it draws on top of it, and either callback
        // closes it.
        if (showCalibrationPanel.value) {
            Box(modifier = Modifier.offset(x = (-430).dp, y = (-30).dp)) {
                CameraCalibrationPanel(
                    onAbort = { showCalibrationPanel.value = false },
                    onConfirm = { showCalibrationPanel.value = false },
                )
            }
        }
    }
}
