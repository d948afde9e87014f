/*
 * Draws the "Go back" button, whose background color reflects the current altitude, plus a preview
 * that renders it once for each AltitudeProvider value.
 */
package com.torbenor.dronoblade_android.live_view_screen.finished_panel

import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import com.torbenor.dronoblade_android.theme.DronobladeTheme

@Composable
fun FinishedButton(altitude: Double?, onClick: () -> Unit) {

    // Unknown altitude or anything below 10.0 (e.g. 0.0) uses the theme's primary color; 10.0 and
    // above (e.g. 45.0) turns light gray. The click handler stays active either way.
    val color = when {
        altitude == null || altitude < 10.0 -> MaterialTheme.colors.primary
        else -> Color.LightGray
    }

    Button(
        onClick = onClick,
        colors = ButtonDefaults.buttonColors(backgroundColor = color)
    ) {
        Text(text = "Go back")
    }
}

@Preview
@Composable
fun FinishedButton_Preview(
    @PreviewParameter(AltitudeProvider::class) altitude: Double
) {
    DronobladeTheme {
        // The preview passes an empty click handler.
        FinishedButton(altitude){

        }
    }
}
