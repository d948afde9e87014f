/*
 * Lays out the settings screen as a row: a column of tab buttons, a VerticalLineWithBullet fed by
 * the last Float a tab button reported, and the caller's current page. Pressing a tab records that
 * value and then asks the caller through changePage to show the matching SettingsPage.
 */
package com.torbenor.dronoblade_android.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.torbenor.dronoblade_android.R

@Composable
fun SettingsTabs(
    settingsPage: @Composable () -> Unit,
    changePage: (SettingsPage) -> Unit,
    logout: () -> Unit,
) {
    // Starts at 100f before any tab is pressed and survives recomposition through remember.
    var state by remember { mutableStateOf(100f) }
    Row (modifier= Modifier.padding(5.dp)) {
        Column (modifier = Modifier
            .fillMaxHeight()
            .weight(1f),
            horizontalAlignment = Alignment.CenterHorizontally) {
            // Each tab handler stores the Float its onClick supplies before requesting the page
            // change, so the line follows the last tab pressed.
            SettingsButton(icon = painterResource(id = R.drawable.baseline),
                onClick = {up -> state = up
                    changePage(SettingsPage.ACCOUNT)
                })
            SettingsButton(icon = painterResource(id = R.drawable.drone),
                onClick = {up -> state = up
                    changePage(SettingsPage.DRONE)
                })
            SettingsButton(icon = painterResource(id = R.drawable.integration_instructions),
                onClick = {up -> state = up
                    changePage(SettingsPage.APP)
                })
            SettingsButton(icon = painterResource(id = R.drawable.baseline_satellite_alt_24),
                onClick = {up -> state = up
                    changePage(SettingsPage.RTK)
                })
            // The weighted Spacer absorbs the column's leftover height, pushing the logout button
            // to the bottom.
            Spacer(modifier = Modifier.weight(1f))
            // Logout ignores the supplied value, so state keeps the last tab's value.
            SettingsButton(icon = painterResource(id = R.drawable.door_open),
                onClick = {logout()})
        }
        VerticalLineWithBullet(state)
        // Weights 1 and 7 give the buttons one eighth and the page seven eighths of the row's
        // remaining width.
        Box(modifier = Modifier.weight(7f)) {
            settingsPage()
        }
    }
}
