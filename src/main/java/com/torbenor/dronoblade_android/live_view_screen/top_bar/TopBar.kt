/*
 * Builds the live-view top status bar in Jetpack Compose. TopBar takes nullable drone readings
 * plus callbacks and lays out one small composable per reading in a single row. Each indicator
 * maps its value to text and a color, and treats null as no data by showing gray, a dash or
 * nothing. State flows down as parameters and user actions flow back up through the passed-in
 * lambdas; the only local state is the obstacle sensor's dialog flag. Turning obstacle avoidance
 * off goes through a confirmation dialog, while turning it on and toggling RTK call back at once.
 */
package com.torbenor.dronoblade_android.live_view_screen.top_bar

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torbenor.droneinterface.CameraMode
import com.torbenor.droneinterface.DeviceStatus
import com.torbenor.droneinterface.WarningLevel.CAUTION
import com.torbenor.droneinterface.WarningLevel.NORMAL
import com.torbenor.droneinterface.WarningLevel.NOTICE
import com.torbenor.droneinterface.WarningLevel.SERIOUS_WARNING
import com.torbenor.droneinterface.WarningLevel.UNKNOWN
import com.torbenor.droneinterface.WarningLevel.WARNING
import com.torbenor.droneinterface.iRtkManager
import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.settings.SettingsPopup
import com.torbenor.dronoblade_android.theme.DronobladeTheme
import com.torbenor.dronoblade_android.theme.errorColor
import com.torbenor.dronoblade_android.theme.okColor
import com.torbenor.dronoblade_android.theme.warningColorDark
import com.torbenor.dronoblade_android.theme.warningColorLight
import com.torbenor.libutils.format
import com.torbenor.ui_widgets.settings.SettingsButton
import com.torbenor.ui_widgets.ui_common.InformationAlertDialog

/**
 * Shared by the battery, camera and satellite images, so these icons have the same 15 dp height
 * and side spacing.
 */
val imageModifier = Modifier
    .padding(horizontal = 4.dp)
    .height(15.dp)

@Composable
fun TopBar(
    status: DeviceStatus?,
    isVirtualSticksEnabled: Boolean?,
    signalQuality: Double?,
    satelliteNumber: Int?,
    droneBattery: Double?,
    remoteBattery: Double?,
    cameraMode: CameraMode?,
    rtkStatus: iRtkManager.RtkStatus?,
    quickRtkConnect: (Boolean) -> Unit,
    isObstacleEnabled: Boolean?,
    setObstacleAvoidanceEnable: (Boolean) -> Unit,
    navigateToLoginScreen: () -> Unit,
) {
    // SpaceBetween spreads the fixed-size indicators across the full width, and the status label's
    // weight takes up the leftover space.
    Row(
        modifier = Modifier
            .padding(3.dp)
            .fillMaxWidth(),
        Arrangement.SpaceBetween,
        Alignment.CenterVertically
    ) {
        // Weight 1 gives the label all the width the other items don't use, so a long message
        // scrolls instead of pushing icons off screen.
        DeviceStatusLabel(status, Modifier.weight(1f))
        FlightModeIndicator(isVirtualSticksEnabled)
        RtkIcon(rtkStatus, quickRtkConnect)
        SatelliteIcon(satelliteNumber)
        Separator()
        SignalQualityIcon(signalQuality)
        Separator()
        BatteryLabel(droneBattery, R.drawable.drone)
        Separator()
        BatteryLabel(remoteBattery, R.drawable.gamepad)
        CameraIcon(cameraMode)
        ObstacleSensorEnabled(isObstacleEnabled, setObstacleAvoidanceEnable)
        SettingsButton { SettingsPopup(navigateToLoginScreen) }
    }
}

@Composable
fun Separator() {
    Spacer(Modifier.width(10.dp))
}

@Composable
fun DeviceStatusLabel(status: DeviceStatus?, modifier: Modifier) {
    // A null status is shown as DISCONNECTED, so the label always has a message to display.
    val versionChecked = status ?: DeviceStatus.DISCONNECTED

    // DISCONNECTED is gray whatever its level. Otherwise the level picks the color: NORMAL and
    // NOTICE use the theme's onPrimary, and UNKNOWN is colored like CAUTION and WARNING.
    val color = if (versionChecked == DeviceStatus.DISCONNECTED) {
        Color.Gray
    } else when (versionChecked.level) {
        NORMAL -> MaterialTheme.colors.onPrimary
        NOTICE -> MaterialTheme.colors.onPrimary
        CAUTION -> warningColorDark
        WARNING -> warningColorDark
        SERIOUS_WARNING -> errorColor
        UNKNOWN -> warningColorDark
    }

    // basicMarquee with Integer.MAX_VALUE iterations keeps a message that is longer than the
    // single line scrolling for as long as it is shown.
    Text(
        versionChecked.message,
        modifier.basicMarquee(iterations = Integer.MAX_VALUE),
        color = color,
        fontWeight = FontWeight.Bold,
        maxLines = 1
    )
}

@Composable
fun FlightModeIndicator(isVirtualSticksEnabled: Boolean?) {
    // The fixed 50 dp box reserves space even when no badge is drawn, so neighbouring icons don't
    // shift when virtual sticks are toggled.
    Box(
        modifier = Modifier
            .width(50.dp),
        contentAlignment = Alignment.Center
    ) {
        // Null and false both hide the AUTO badge.
        if (isVirtualSticksEnabled == true) {
            Row(
                modifier = Modifier
                    .background(
                        color = okColor,
                        shape = RoundedCornerShape(4.dp)
                    )
                    .padding(horizontal = 6.dp, vertical = 3.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "AUTO",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    fontSize = 12.sp
                )
            }
        }
    }
}

@Composable
fun BatteryLabel(percentage: Double?, @DrawableRes imageId: Int) {
    // Red only for 0 to 20 inclusive. For example, 15.0 is red, while 20.5, negative values and
    // null are white.
    val color =
        if (percentage == null) Color.White else if (percentage in 0.0..20.0) Color.Red else Color.White

    Row(verticalAlignment = Alignment.CenterVertically) {
        // A null reading is shown as "-%".
        Text(
            "${percentage?.format(0) ?: "-"}%",
            color = color
        )
        Image(
            painterResource(imageId),
            contentDescription = null,
            modifier = imageModifier,
            colorFilter = ColorFilter.tint(MaterialTheme.colors.onPrimary)
        )
    }
}

@Composable
fun CameraIcon(cameraMode: CameraMode?) {
    // Only VIDEO shows an icon. Any other mode, or null, emits nothing, so no gap is left in the
    // row.
    if (cameraMode == CameraMode.VIDEO)
        Image(
            painterResource(R.drawable.video),
            contentDescription = "cameraIcon",
            modifier = imageModifier,
            colorFilter = ColorFilter.tint(Color.Red)
        )
}

@Composable
fun ObstacleSensorEnabled(isOn: Boolean?, onClick: (Boolean) -> Unit) {
    // This flag opens the confirmation dialog. It is remembered across recompositions and is set
    // independently of isOn.
    var state by remember { mutableStateOf(false) }
    val color =
        if (isOn == true) Color.White
        else if (isOn == false) errorColor
        else Color.Gray

    // When the sensor is on, a click only opens the dialog. When it is off, a click calls
    // onClick(true) at once. The button is disabled while isOn is null, so clicks only arrive when
    // there is data.
    IconButton(
        onClick = {
            if (isOn == true) state = true
            else if (isOn == false) onClick(true)
            else Throwable("No Drone")
        },
        enabled = (isOn != null),
    ) {
        Icon(
            painterResource(
                R.drawable.sensor_icon
            ),
            contentDescription = "sensor toggle",
            tint = color
        )
    }

    // Confirming sends onClick(false). Both confirm and cancel reset the flag through the dismiss
    // lambda, which closes the dialog.
    if (state) {
        ToggleSensorsDialog(onConfirm = { onClick(false) }) { state = false }
    }
}

@Composable
fun RtkIcon(rtkStatus: iRtkManager.RtkStatus?, onClick: (Boolean) -> Unit) {
    // RTK counts as on for any non-null status except DISABLED.
    val enabled =
        rtkStatus != null && rtkStatus != iRtkManager.RtkStatus.DISABLED

    val color = when (rtkStatus) {
        iRtkManager.RtkStatus.CONNECTED -> Color.White
        iRtkManager.RtkStatus.CONVERGING -> warningColorLight
        iRtkManager.RtkStatus.SEARCHING -> warningColorLight
        iRtkManager.RtkStatus.DISCONNECTED -> errorColor
        is iRtkManager.RtkStatus.ERROR -> errorColor
        iRtkManager.RtkStatus.DISABLED -> Color.Gray
        null -> Color.Gray
    }

    // A click asks for the opposite of the current state. DISABLED sends true, while CONNECTED,
    // SEARCHING or ERROR send false. A null status disables the button.
    TextButton(
        onClick = { onClick(!enabled) },
        contentPadding = PaddingValues(0.dp),
        enabled = (rtkStatus != null),
    ) {
        Text("RTK", color = color, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun SatelliteIcon(satelliteNumber: Int?) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // A null count shows a dash next to the satellite icon.
        Text(
            satelliteNumber?.toString() ?: "-",
            color = Color.White
        )
        Image(
            painterResource(R.drawable.satellite),
            contentDescription = null,
            modifier = imageModifier,
            colorFilter = ColorFilter.tint(Color.White)
        )
    }
}

@Composable
fun ToggleSensorsDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Confirm runs onConfirm first and then onDismiss, so the caller's dialog state is cleared
    // after the action. Cancel only dismisses.
    InformationAlertDialog(
        title = "Disable Sensor?",
        content = { Text("Disable the obstacle avoidance sensors?") },
        onDismissText = "Cancel",
        onConfirmText = "Confirm",
        onDismiss = { onDismiss() },
        onConfirm = {
            onConfirm()
            onDismiss()
        }
    )
}

@Preview
@Composable
fun Preview_TopBar() {
    // These sample values show the gray disconnected label for a null status, the AUTO badge, a
    // red 15% controller battery, the red video icon and a white RTK label.
    DronobladeTheme {
        TopBar(
            status = null,
            isVirtualSticksEnabled = true,
            signalQuality = 0.8,
            satelliteNumber = 12,
            droneBattery = 80.0,
            remoteBattery = 15.0,
            cameraMode = CameraMode.VIDEO,
            rtkStatus = iRtkManager.RtkStatus.CONNECTED,
            quickRtkConnect = {},
            isObstacleEnabled = true,
            setObstacleAvoidanceEnable = {},
            navigateToLoginScreen = {},
        )
    }
}
