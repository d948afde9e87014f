/*
 * Draws a round white button with a red border whose content follows a PauseState: a red spinner
 * while Resuming, otherwise a red-tinted play or pause icon. The caller holds the state and the
 * click handler, and the button only renders the state and passes taps on. A preview renders it
 * once for each state from PauseStateProvider.
 */
package com.torbenor.dronoblade_android.live_view_screen.flight_panel

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import com.torbenor.dronoblade_android.R

@Composable
fun PauseButton(state: PauseState, onCLick: () -> Unit) {
    // Zero content padding lets the 40 dp circle hold the icon or spinner without the default
    // inset shrinking it, and the disabled content colour stays red.
    Button(
        onClick = onCLick,
        modifier = Modifier
            .size(40.dp),
        contentPadding = PaddingValues(0.dp),
        border = BorderStroke(3.dp, Color.Red),
        colors = ButtonDefaults.outlinedButtonColors(
            backgroundColor = Color.White,
            contentColor = Color.Red,
            disabledContentColor = Color.Red
        ),
        shape = CircleShape
    ) {
        // The icon is crossed with the state: Pause shows the play drawable and Play shows the
        // pause drawable.
        when (state) {
            is Resuming ->
                CircularProgressIndicator(
                    modifier = Modifier.padding(7.dp),
                    color = Color.Red
                )
            is Pause, is Play ->
                Image(
                    painterResource(id = if (state == Pause) R.drawable.play else R.drawable.pause),
                    modifier = Modifier.width(9.dp),
                    colorFilter = ColorFilter.tint(Color.Red),
                    contentDescription = null
                )
        }
    }
}

/**
 * Rendered once per value of PauseStateProvider, with a click handler that does nothing.
 */
@Preview
@Composable
fun PauseButtonPaused_Preview(@PreviewParameter(PauseStateProvider::class) state: PauseState) =
    PauseButton(state = state) {}
