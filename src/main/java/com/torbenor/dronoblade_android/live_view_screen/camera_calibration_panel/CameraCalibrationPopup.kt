/*
 * Draws a floating camera-calibration status panel with Jetpack Compose: CameraCalibrationPopup
 * passes its content to InfoBox, which places a titled, rounded, semi-transparent Popup with an
 * abort cross. Inside it, one row pairs CalibrationIcon with CalibrationText, and both read the
 * same finishedSuccessfully, isReady and isFocusing flags so the picture and the message change
 * together with a crossfade. A lower row shows either a Confirm or Restart text button once a
 * result exists, or the step counter while calibration runs. The preview functions feed fixed
 * states through CalibrationPanelPreview.
 */
package com.torbenor.dronoblade_android.live_view_screen.camera_calibration_panel

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.theme.DronobladeTheme
import com.torbenor.dronoblade_android.theme.errorColor
import com.torbenor.dronoblade_android.theme.okColor

/**
 * Pop up showing info about the autocalibration process and additional buttons.
 * @param finishedSuccessfully: for the finished state, True if the calibration succeeded, False if failed, Null if the calibration is in progress.
 * @param isReady: True if the current step was complete, null if not needed.
 * @param isFocusing: True if the camera is focusing.
 * @param targetAltitude: the altitude to use for calibration.
 * @param stepIndex: the current step index, beginning at 1.
 * @param totalSteps: the total number of steps.
 * @param focusClickCount:the number of valid focus clicks, will be zero when not relevant.
 * @param onConfirm: executed when the "confirm" button is pressed.
 * @param onRestart: executed when the "restart" button is pressed.
 * @param onAbort: executed when the "abort" button is pressed.
 */
@Composable
fun CameraCalibrationPopup(
    finishedSuccessfully: Boolean?,
    isReady: Boolean?,
    isFocusing: Boolean,
    targetAltitude: Double,
    stepIndex: Int,
    totalSteps: Int,
    focusClickCount: Int,
    onConfirm: () -> Unit,
    onRestart: () -> Unit,
    onAbort: () -> Unit
) {
    // The cross in InfoBox's header calls onAbort; the lambda passed as content becomes the body
    // below the title.
    InfoBox(
        onAbort = { onAbort() }
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon's weight of 1 matches the text's weight of 3, so the icon gets a quarter of
            // the row's free width.
            CalibrationIcon(
                finishedSuccessfully,
                targetAltitude,
                isReady,
                isFocusing,
                modifier = Modifier
                    .height(50.dp)
                    .padding(horizontal = 5.dp)
                    .weight(1f)
            )
            // A thin white vertical line separating the icon from the message.
            Divider(
                modifier = Modifier
                    .height(70.dp)
                    .width(1.dp),
                color = Color.White
            )
            // The text takes three parts of the row's width and the icon one.
            CalibrationText(finishedSuccessfully, targetAltitude, isReady, isFocusing, focusClickCount)
        }
        // The second row is end-aligned, so the button or step counter sits in the bottom-right
        // corner of the panel.
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {

            // The when covers all three values of the nullable Boolean: true shows Confirm, false
            // shows Restart, and null (still in progress) shows the step counter, for example
            // "1/8".
            when (finishedSuccessfully) {
                true -> {
                    FinishButton(
                        textButton = "Confirm",
                        onClick = onConfirm
                    )
                }
                false -> {
                    FinishButton(
                        textButton = "Restart",
                        onClick = onRestart
                    )
                }
                null -> {
                    StepsIndicator(stepIndex, totalSteps)
                }
            }
        }
    }
}

/**
 * Pop-up using the inner content given and showing the title of the calibration process and a cross button.
 */
@Composable
fun InfoBox(
    onAbort: () -> Unit,
    content: @Composable () -> Unit
) {
    val abort = painterResource(R.drawable.cancel)
    val infoBoxShape = RoundedCornerShape(14.dp)
    // With aspectRatio(2f) below, the 250 dp width gives a panel 125 dp high.
    val popupBoxWidth = 250.dp

    // IntOffset is in pixels, not dp, so the panel sits 70 px to the right of the bottom-start
    // corner; its physical shift therefore varies with screen density.
    Popup(
        alignment = Alignment.BottomStart,
        offset = IntOffset(70, 0)
    ) {
        // The background is drawn with the rounded shape, clip keeps children inside the rounded
        // corners, and the border is drawn last on top of both.
        Box(
            modifier = Modifier
                .requiredWidth(popupBoxWidth)
                .aspectRatio(2f)
                .background(
                    color = Color.DarkGray.copy(alpha = 0.5f),
                    shape = infoBoxShape
                )
                .clip(infoBoxShape)
                .border(
                    BorderStroke(1.dp, Color.Black),
                    infoBoxShape
                ),
            contentAlignment = Alignment.Center
        ) {
            // SpaceAround spreads the header row and the caller's rows evenly over the padded
            // height.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(12.dp),
                verticalArrangement = Arrangement.SpaceAround
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Title("Camera Calibration")
                    // Only this 18 dp icon is clickable for aborting; the rest of the header does
                    // nothing on tap.
                    Icon(
                        painter = abort,
                        contentDescription = "Abort Button",
                        modifier = Modifier
                            .size(18.dp)
                            .clickable { onAbort() },
                        tint = Color.White.copy(alpha = 0.7f)
                    )
                }
                // The caller's content is emitted in the same Column, so its rows stack below the
                // header.
                content()
            }
        }
    }
}

/**
 * Shared header text style: white, 16 sp, regular weight.
 */
@Composable
fun Title(title: String) {
    Text(
        text = title,
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.W400,
        fontFamily = FontFamily.Default,
        letterSpacing = 0.sp
    )
}

/**
 * Declared on RowScope so the caller's Row can give it weight(3f) through the Crossfade modifier.
 */
@Composable
fun RowScope.CalibrationText(
    finishedSuccessfully: Boolean?,
    targetAltitude: Double,
    isReady: Boolean?,
    isFocusing: Boolean,
    focusClickCount: Int
) {
    // The three flags form the Crossfade key, so a change in any of them fades to the new message;
    // focusClickCount and targetAltitude are not part of the key, so a change in them alone starts
    // no fade.
    val triple = Triple(finishedSuccessfully, isReady, isFocusing)

    Crossfade(targetState = triple, modifier = Modifier.weight(3f), label = "") { (success, ready, focusing) ->
        val text = when {
            // The branches are checked in order, so a finished result always wins: with success
            // false and ready true the text is "Calibration failed!".
            success == true -> "Calibration finished!"
            success == false -> "Calibration failed!"
            // Focusing is only reported once the step is ready; isFocusing true with isReady null
            // or false falls to the altitude instruction.
            ready == true && focusing -> "Focus in progress, don't move the drone."
            // The count is shown out of a fixed 3, for example "focus 2/3" when focusClickCount is
            // 2.
            ready == true && !focusing -> "Double-click on the screen (focus $focusClickCount/3)."
            else -> "Set the altitude to $targetAltitude meters and pitch to -90°."
        }

        Text(
            text = text,
            modifier = Modifier
                .fillMaxHeight()
                .weight(3f)
                .padding(horizontal = 7.dp, vertical = 5.dp),
            color = Color.White,
            fontSize = 14.sp
        )
    }
}

/**
 * Renders the counter as "stepIndex/totalSteps" in small italic grey, with no range check on
 * either number.
 */
@Composable
fun StepsIndicator(
    stepIndex: Int,
    totalSteps: Int,
    modifier: Modifier = Modifier
) {
    Text(
        text = "$stepIndex/$totalSteps",
        modifier = modifier,
        color = Color.LightGray,
        fontSize = 12.sp,
        fontStyle = FontStyle.Italic
    )
}

/**
 * A plain text label that acts as a button; the whole text area calls onClick when tapped.
 */
@Composable
fun FinishButton(
    textButton: String,
    onClick: () -> Unit
) {
    Text(
        text = textButton,
        modifier = Modifier
            .clickable {
                onClick()
            },
        color = Color.White.copy(alpha = 0.7f),
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold
    )
}

@Composable
fun CalibrationIcon(
    finishedSuccessfully: Boolean?,
    targetAltitude: Double,
    isReady: Boolean?,
    isFocusing: Boolean,
    modifier: Modifier
) {
    // Only exact values 5.0 to 8.0 have an altitude picture; any other value, such as 5.5, gives
    // null.
    val altitudeIcon = when (targetAltitude) {
        5.0 -> R.drawable.calibration_5m
        6.0 -> R.drawable.calibration_6m
        7.0 -> R.drawable.calibration_7m
        8.0 -> R.drawable.calibration_8m
        else -> null
    }
    // Once the step is ready or a result exists, the focus picture replaces the altitude picture;
    // otherwise a null altitude picture leaves the box empty.
    val icon = when {
        (isReady == true || finishedSuccessfully != null) -> R.drawable.baseline_filter_center_focus
        else -> altitudeIcon
    }

    // Both badge painters are loaded on every composition, whichever branch is shown.
    val checkIcon = painterResource(id = R.drawable.circle_check)
    val xIcon = painterResource(id = R.drawable.round_error)

    // Keying the Crossfade on the focusing flag, the result and the chosen drawable fades between
    // the spinner, pictures and badges whenever any of them changes.
    val triple = Triple(isFocusing, finishedSuccessfully, icon)

    Crossfade(targetState = triple, label = "") { (focusing, success, icon) ->

        Box(
            modifier = modifier
                .size(40.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // While focusing, only the progress indicator shows, hiding both the main picture and
            // any result badge.
            if (focusing) {
                ProgressIndicator(
                    modifier = Modifier
                        .size(30.dp)
                        .align(Alignment.CenterStart)
                        .padding(start = 5.dp)
                )
            } else {
                // When no drawable was chosen nothing is drawn, not even a result badge.
                icon?.let {
                    Image(
                        painter = painterResource(it),
                        contentDescription = "Focus icon",
                        modifier = Modifier
                            .fillMaxSize()
                            .align(Alignment.CenterStart),
                        colorFilter = ColorFilter.tint(Color.White)
                    )
                    // The badge is a 24 dp white circle in the bottom-end corner over the main
                    // picture: a green-tinted check on success, a red-tinted error mark on
                    // failure.
                    if (success == true) {
                        Image(
                            painter = checkIcon,
                            contentDescription = "Success Icon",
                            modifier = Modifier
                                .size(24.dp)
                                .background(Color.White, CircleShape)
                                .clip(CircleShape)
                                .align(Alignment.BottomEnd),
                            colorFilter = ColorFilter.tint(okColor)
                        )
                    } else if (success == false) {
                        Image(
                            painter = xIcon,
                            contentDescription = "Failed Icon",
                            modifier = Modifier
                                .size(24.dp)
                                .background(Color.White, CircleShape)
                                .clip(CircleShape)
                                .align(Alignment.BottomEnd),
                            colorFilter = ColorFilter.tint(errorColor)
                        )
                    }
                }
            }
        }
    }

}

@Preview
@Composable
fun CalibrationPanelStepMoving_Preview() {
    // Moving step: no result, not ready, so the altitude instruction and the 5 m picture show.
    CalibrationPanelPreview(null, false, false, 0)
}

@Preview
@Composable
fun CalibrationPanelStepFocus_Preview() {
    // Ready but not focusing: focus picture and the double-click hint with 0/3.
    CalibrationPanelPreview(null, true, false, 0)
}

@Preview
@Composable
fun CalibrationPanelStepFocusInProgress_Preview() {
    // Focusing: the spinner replaces the icon and the text asks not to move the drone.
    CalibrationPanelPreview(null, true, true, 0)
}

@Preview
@Composable
fun CalibrationPanelFinishFailed_Preview() {
    // Failed result: failure text, error badge and the Restart button.
    CalibrationPanelPreview(false, false, false, 0)
}

@Preview
@Composable
fun CalibrationPanelFinishSuccess_Preview() {
    // Successful result: finished text, check badge and the Confirm button.
    CalibrationPanelPreview(true, false, false, 0)
}


/**
 * Wraps the popup in the app theme with a fixed 5.0 m altitude, step 1 of 8 and no-op callbacks;
 * isReady is a plain Boolean here, so previews never pass null.
 */
@Composable
fun CalibrationPanelPreview(
    finishedSuccessfully: Boolean?,
    isReady: Boolean,
    isFocusing: Boolean,
    focusClickCount: Int
) {
    DronobladeTheme {
        CameraCalibrationPopup(
            finishedSuccessfully,
            isReady,
            isFocusing,
            5.0,
            1,
            8,
            focusClickCount,
            {},
            {},
            {}
        )
    }
}
