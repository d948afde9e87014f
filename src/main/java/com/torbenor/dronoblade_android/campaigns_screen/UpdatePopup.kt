/*
 * Shows a dialog telling the user that a newer version exists, naming the version currently in
 * use. Confirming opens the new version's website through the platform URI handler, and dismissing
 * is left to the caller's onDismiss. A preview builds a sample message so the dialog can be
 * rendered in the IDE.
 */
package com.torbenor.dronoblade_android.campaigns_screen

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.tooling.preview.Preview
import com.torbenor.core.SynchronisationManager
import com.torbenor.libcnsservers.TorbenorServer
import com.torbenor.ui_widgets.ui_common.InformationAlertDialog
import java.util.Date

@Composable
fun UpdatePopup(
    updateMessage: SynchronisationManager.UpdateMessage,
    onDismiss: () -> Unit
) {
    val uriHandler = LocalUriHandler.current
    // For example, version "v1.5.0" yields the title "v1.5.0 Available".
    val title = updateMessage.newVersion.version + " Available"
    // The version in use is the first element of the currentVersion pair, e.g. "v1.4.0" in the
    // preview.
    InformationAlertDialog(
        title,
        content = { Text("A new version is available. You are currently using ${updateMessage.currentVersion.first}.") },
        onDismissText = "Later",
        onConfirmText = "Update",
        onDismiss = onDismiss,
        onConfirm = { uriHandler.openUri(updateMessage.newVersion.website) }
    )
}

@Preview
@Composable
fun UpdatePopup_Preview(){
    val info = SynchronisationManager.UpdateMessage(TorbenorServer.VersionDescription("v1.5.0","GCH", Date(),"",""), Pair("v1.4.0", Date()))
    UpdatePopup(info, {})
}
