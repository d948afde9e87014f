/*
 * Lays out the flight controls: the camera panel on top, then a column of skip, stop and pause
 * buttons at the bottom. The caller owns all state. pauseState and isSkipStepEnabled only decide
 * which buttons are enabled, and each button passes its tap to the matching callback. SkipButton
 * and StopButton both hand an icon, the callback and dialog texts to FlightPanelButton.
 */
package com.torbenor.dronoblade_android.live_view_screen.flight_panel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.live_view_screen.camera_panel.CameraPanel
import com.torbenor.dronoblade_android.theme.DronobladeTheme

@Composable
fun FlightPanel(
    onStopMission: () -> Unit,
    pauseState: PauseState,
    togglePause: () -> Unit,
    onSkipStep: () -> Unit,
    isSkipStepEnabled: Boolean,
    modifier: Modifier = Modifier,
) {

    // SpaceBetween pushes the camera panel to the top of the available height and the button
    // column to the bottom.
    Column(
        modifier = modifier.padding(25.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        CameraPanel()

        Surface {
        }

        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Skip ignores the pause state and depends only on the caller's isSkipStepEnabled
            // flag.
            SkipButton(enabled = isSkipStepEnabled, onSkipStep = onSkipStep)
            Spacer(modifier = Modifier.padding(vertical = 10.dp))
            // Aborting is only possible while the mission is paused
            StopButton(enabled = pauseState == Pause, onStopMission = onStopMission)
            Spacer(modifier = Modifier.padding(vertical = 10.dp))
            // Unlike the other two buttons, PauseButton gets the raw pauseState instead of an
            // enabled flag, with togglePause as its callback.
            PauseButton(pauseState, togglePause)


        }
    }
}


@Composable
fun SkipButton(
    enabled: Boolean,
    onSkipStep: () -> Unit,
) {
    // Passes an empty lambda as dialogContentComposable, whereas StopButton passes a plain string
    // as dialogContent.
    FlightPanelButton(
        icon = painterResource(R.drawable.skip_next_icon),
        onAction = onSkipStep,
        dialogTitle = "Skip Current Waypoint?",
        dialogContentComposable = {},
        enabled = enabled,
        dialogConfirmText = "Skip"
    )


}

@Composable
fun StopButton(
    enabled: Boolean,
    onStopMission: () -> Unit,
) {

    FlightPanelButton(
        icon = painterResource(R.drawable.baseline_stop),
        onAction = onStopMission,
        dialogTitle = "Abort Mission ?",
        dialogContent = "You will be redirected to the mission screen.",
        enabled = enabled,
        dialogConfirmText = "Abort"
    )

}

@Preview
@Composable
fun FlightPanelPlay_Preview() {
    DronobladeTheme {
    }
}

@Preview
@Composable
fun FlightPanelPaused_Preview() {
    DronobladeTheme {
    }
}
