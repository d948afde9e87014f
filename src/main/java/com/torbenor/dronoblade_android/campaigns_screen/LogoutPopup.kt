/*
 * Shows a confirmation dialog before logout that warns unsaved data may be lost. The caller
 * supplies both outcomes as callbacks and decides what logging out actually does.
 */
package com.torbenor.dronoblade_android.campaigns_screen

import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.torbenor.dronoblade_android.theme.DronobladeTheme

@Composable
fun LogoutPopup(
    onCancel: () -> Unit,
    onValidate: () -> Unit
) {
    // A back press or a tap outside the dialog goes through onCancel, just like the Cancel button.
    // Every dismissal except Logout therefore counts as declining.
    AlertDialog(
        onDismissRequest = onCancel,
        confirmButton = {
            Button(onClick = onValidate) {
                Text("Logout")
            }
        },
        dismissButton = {
            Button(onClick = onCancel) {
                Text("Cancel")
            }
        },
        title = { Text("Logging out") },
        text = { Text("Logging out could delete unsaved data. Be sure that your account is connected to a server if you are not using anonymous mode") }
    )
}

/**
 * Renders the dialog inside the app theme with no-op callbacks, so neither button does anything
 * here.
 */
@Preview
@Composable
fun LogoutPopup_Preview() {
    DronobladeTheme {
        LogoutPopup(
            onCancel = {},
            onValidate = {}
        )
    }
}
