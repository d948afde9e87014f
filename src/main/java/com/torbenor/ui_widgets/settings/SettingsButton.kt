/*
 * Shows a gear icon button that opens a focusable popup holding caller-supplied settings content.
 * A remembered flag drives it: the click sets it true, the popup's dismiss request sets it false,
 * and the content is composed only while the flag is true.
 */
package com.torbenor.ui_widgets.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import com.example.ui_widgets.R

@Composable
fun SettingsButton(
    SettingsCard: @Composable() () -> Unit
) {
    // remember keeps the flag across recompositions, so the popup stays open instead of resetting
    // to false.
    var showPopup: Boolean by remember { mutableStateOf(false) }
    val iconSize = 20.dp

    IconButton(onClick = { showPopup = true }) {
        val image = painterResource(id = R.drawable.gear)
        Icon(
            painter = image,
            contentDescription = "Settings",
            modifier = Modifier.size(iconSize),
            tint = MaterialTheme.colors.onPrimary,
        )

        if (showPopup) {
            // IntOffset takes pixels, so the dp size is converted; at density 2.0, 20.dp becomes
            // 40, giving an offset of (40, -40).
            val iconSizePx = with(LocalDensity.current) {
                iconSize.roundToPx()
            }
            Popup(
                alignment = Alignment.TopEnd, // TopEnd is relative to the icon
                // Shift it right and up by the icon size
                offset = IntOffset(iconSizePx, -iconSizePx),
                onDismissRequest = { showPopup = false },
                properties = PopupProperties(focusable = true)
            ) {
                SettingsCard()
            }
        }
    }
}

@Preview
@Composable
fun SettingsButton_Preview() {
    // Empty content means the preview shows only the icon.
    SettingsButton(SettingsCard = {

    })
}
