/*
 * Builds the top bar on Material's TopAppBar from a title slot and an actions slot supplied by the
 * caller. A settings button is added after the caller's actions, and a back button appears only
 * when a navigateUp callback is passed.
 */
package com.torbenor.ui_widgets.ui_common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview

import com.torbenor.ui_widgets.settings.SettingsButton
import com.example.ui_widgets.R

@Composable
fun BackIcon(){
    Icon(
        painter = painterResource(R.drawable.arrow_back_24px),
        contentDescription = "back",
    )
}

@Composable
fun TopBar(title: @Composable () -> Unit,
           actions: @Composable RowScope.() -> Unit = {},
           SettingsCard: @Composable () -> Unit,
           showSettings: Boolean = true,
           navigateUp: (() -> Unit)? = null,
           backIcon: @Composable () -> Unit = {BackIcon()}
){
    TopAppBar(
        title = title,
        navigationIcon = {
            navigateUp?.let {
                IconButton(onClick = it) {
                    backIcon()
                }
            }
        },
        actions = {
            actions()
            if(showSettings) SettingsButton(SettingsCard)

        }
    )
}

@Preview
@Composable
fun TopBar_Preview(){
    // Positional empty lambdas fill title, actions and SettingsCard, so the preview shows a blank
    // bar with only the settings button.
    TopBar(
        {},
        {},
        {}
    )
}
