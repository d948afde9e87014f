/*
 * Shows a throwable's message in an "Error" information dialog with an OK button, and calls
 * dismiss when it closes. If the error or its message is null, the text falls back to "Error".
 */
package com.torbenor.ui_widgets.ui_common

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Composable
fun ErrorPopup(error: Throwable?, dismiss: () -> Unit) {
    InformationAlertDialog(
        "Error",
        { Text(error?.message ?: "Error") },
        "OK",
        onDismiss = dismiss
    )
}

@Preview
@Composable
fun ErrorPopup_Preview() {
    val e = RuntimeException("Something went wrong !")
    ErrorPopup(e) { }
}
