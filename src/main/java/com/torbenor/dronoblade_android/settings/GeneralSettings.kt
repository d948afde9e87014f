/*
 * Builds the general settings screen in Jetpack Compose as one vertical column: account, an
 * optional extended-settings switch, a documentation link, a button that opens a log-upload popup,
 * and the app version. The only local state is a flag that shows the popup, and the popup's
 * dismiss callback clears it. The extended-settings state and its change handler come from the
 * caller and pass straight through to the toggle, so this screen stores no setting of its own.
 */
package com.torbenor.dronoblade_android.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torbenor.core.GlobalSettings
import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.logs_upload.UploadLogsPopup

@Composable
fun GeneralSettings(
    account: String?,
    version: String,
    extendedSettings: GlobalSettings.ExtendedSettingsState,
    toggleExtendedSettings: (Boolean) -> Unit
) {
    // The flag survives recompositions but is lost when the screen leaves composition, so the
    // popup starts closed each time.
    var showUploadLogs by remember { mutableStateOf(false) }

    Column (
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Title("General Information")
        TextInformation("Account", account ?: "...")
        ExtendedSettingsToggle(extendedSettings, toggleExtendedSettings)
        // The link, upload button and version end up at the bottom only when the parent bounds the
        // column's height, since the weighted spacer then takes all leftover height.
        Spacer(Modifier.weight(1f)) // occupies all the free space
        DocumentationLink()
        TextButton(
            onClick = { showUploadLogs = true },
            content = { Text("Upload Logs") }
        )
        // The popup is composed only while the flag is true; its callback resets the flag, which
        // removes the popup on the next recomposition.
        if (showUploadLogs)
            UploadLogsPopup { showUploadLogs = false }
        Version(version)
    }
}

@Composable
fun Version(version: String) {
    Text(
        text = "Version $version ",
        modifier = Modifier.padding(5.dp, 0.dp, 5.dp,10.dp),
        fontSize = 12.sp,
        fontStyle = FontStyle.Italic,
        textAlign = TextAlign.Center,
    )
}

@Composable
fun DocumentationLink() {
    // The text and the icon share this color so they read as one link.
    val color = Color(0xFF0072EF)
    val uriHandler = LocalUriHandler.current
    Row (
        modifier = Modifier
            .height(IntrinsicSize.Min)
            .padding(5.dp, 0.dp), // Small horizontal padding for spacing
        horizontalArrangement = Arrangement.Center, // Center content horizontally
        verticalAlignment = Alignment.CenterVertically// Center items vertically
    ) {
        ClickableText(
            text = AnnotatedString("View documentation"),
            style = LocalTextStyle.current.copy(
                color = color, // Set the text color

            ),
            onClick = {
                uriHandler.openUri("https://documentation.example/")
            }
        )
        Icon(
            painter = painterResource(id = R.drawable.up_right_from_square),
            contentDescription = "link",
            modifier = Modifier
                .size(24.dp) // Icon size
                .padding(5.dp, 0.dp), // Keep some padding
            tint = color // External link icon color
        )
    }
}

@Composable
fun ExtendedSettingsToggle(
    settings: GlobalSettings.ExtendedSettingsState,
    toggleExtendedSettings: (Boolean) -> Unit
) {
    // NotAllowed composes nothing, so the column simply has no toggle row; ExtendedSettings shows
    // the switch with its current enabled value and hands each change to the caller.
    when (settings) {
        is GlobalSettings.ExtendedSettingsState.NotAllowed -> return // no toggle
        is GlobalSettings.ExtendedSettingsState.ExtendedSettings -> {
            EditToggle(
                "Extended Settings",
                true,
                settings.enabled,
                toggleExtendedSettings
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun GeneralSettings_Preview() {
    // The preview passes NotAllowed, so the toggle row does not appear in it.
    GeneralSettings(
        "test@mail.example", "v1.0.0",
        GlobalSettings.ExtendedSettingsState.NotAllowed, { })
}
