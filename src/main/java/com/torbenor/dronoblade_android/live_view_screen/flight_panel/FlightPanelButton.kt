/*
 * Shows a round icon button that asks for confirmation in a dialog before running an action. A
 * click only sets a remembered flag. While the flag is set, an InformationAlertDialog is composed.
 * Confirming runs onAction and then clears the flag, while dismissing only clears it. The colours
 * and border are faded when the button is disabled.
 */
package com.torbenor.dronoblade_android.live_view_screen.flight_panel

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp

import com.torbenor.ui_widgets.ui_common.InformationAlertDialog

@Composable
fun FlightPanelButton(
    enabled: Boolean,
    icon: Painter,
    onAction: () -> Unit,
    dialogTitle: String,
    dialogContent: String? = null,
    dialogContentComposable: (@Composable () -> Unit)? = null,
    dialogConfirmText: String,
    onDismissText: String = "Cancel"
)
{
    // Held with remember, so an open dialog stays open across recompositions, and each button call
    // site keeps its own flag.
    var showDialog by remember { mutableStateOf(false) }
    Button(
        onClick = { showDialog = true },
        modifier = Modifier.size(40.dp),
        enabled = enabled,
        colors = if (enabled) {
            ButtonDefaults.outlinedButtonColors(
                backgroundColor = Color.White,
                contentColor = Color.Gray,
                disabledContentColor = Color.Gray
            )
        } else {
            ButtonDefaults.outlinedButtonColors(
                backgroundColor = Color.White.copy(alpha = 0.2f),
                contentColor = Color.Gray.copy(alpha = 0.4f),
                disabledContentColor = Color.Gray.copy(alpha = 0.4f)
            )
        },
        shape = CircleShape,
        border = if (enabled) BorderStroke(3.dp, Color.Gray) else BorderStroke(3.dp, Color.Gray.copy(alpha = 0.4f)),
        contentPadding = PaddingValues(0.dp)
    ) {
        Image(
            painter = icon,
            contentDescription = null,
            colorFilter = ColorFilter.tint(color = Color.Gray)
        )
    }

    // The dialog exists only while the flag is true, so clearing the flag removes it on the next
    // recomposition.
    if (showDialog) {
        InformationAlertDialog(
            title = dialogTitle,
            // Falls back to the plain text content when no composable content is given
            content = dialogContentComposable ?: {
                // When both content parameters are null, the dialog shows an empty text.
                Text(text = dialogContent ?: "")
            },
            onDismissText = onDismissText,
            onConfirmText = dialogConfirmText,
            onDismiss = { showDialog = false },
            onConfirm = remember(onAction) {
                {
                    // The action runs before the dialog closes. The wrapping lambda is remembered
                    // with onAction as its key, so passing a different onAction builds a new
                    // confirm callback.
                    onAction()
                    showDialog = false
                }
            }
        )
    }
}
